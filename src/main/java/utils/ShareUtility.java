/*
 * Sends share text to one of three specific apps, or opens that app's store page when the platform
 * gives no launch intent for its package. Each share method first calls checkIfAppAlreadyExist. It
 * then builds an ACTION_SEND text/plain intent and picks, among the activities that resolve it,
 * the first whose package name starts with the target package. It pins the intent to that activity
 * and starts it. Exceptions in the share branch are caught with no action taken.
 */
package utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class ShareUtility {

    public static void shareTwitter(String title, String link, Context context) {

        // false only when the package manager returns no launch intent for the target package.
        boolean alreadyExist =checkIfAppAlreadyExist("twitter", context);

        if (alreadyExist == false) {
            RedirectToGooglePlay("twitter", context);
        } else {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "I think you should get this deal - " + title + "\n" + link);
                shareIntent.setType("text/plain");

                String name = "com.twitter.android";

                boolean installed = false;

                // MATCH_DEFAULT_ONLY keeps only activities that accept an implicit intent with the
                // default category, as startActivity would need.
                List<ResolveInfo> resInfos = context.getPackageManager()
                        .queryIntentActivities(shareIntent,
                                PackageManager.MATCH_DEFAULT_ONLY);

                for (ResolveInfo info : resInfos) {
                    // This is a prefix match, so any package starting with the name counts, and
                    // the first match in the resolver's order is used.
                    if (info.activityInfo.packageName
                            .startsWith(name)) {
                        installed = true;
                        shareIntent
                                .setClassName(
                                        info.activityInfo.packageName,
                                        info.activityInfo.name);
                        break;
                    }
                }

                // When no share activity of the target package was found, nothing is started and
                // the method returns.
                if (installed) {
                    context.startActivity(shareIntent);
                }
            } catch (Exception e) {

            }

        }
    }

    public static void shareFacebook(String link, Context context) {

        boolean alreadyExist = checkIfAppAlreadyExist("facebook", context);

        if (alreadyExist == false) {
            RedirectToGooglePlay("facebook", context);
        } else {

            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // Only the link is sent, with no title or lead-in text.
                shareIntent.putExtra(Intent.EXTRA_TEXT, link);
                shareIntent.setType("text/plain");

                String name = "com.facebook.katana";

                boolean installed = false;

                List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(shareIntent,
                        PackageManager.MATCH_DEFAULT_ONLY);

                for (ResolveInfo info : resInfos) {
                    if (info.activityInfo.packageName.startsWith(name)) {
                        installed = true;
                        shareIntent.setClassName(
                                info.activityInfo.packageName,
                                info.activityInfo.name);
                        break;
                    }
                }
                if (installed) {
                    context.startActivity(shareIntent);
                }
            } catch (Exception e) {

            }
        }
    }



    public static void shareMail(String subject, String body, Context context) {
        boolean alreadyExist = checkIfAppAlreadyExist("gmail", context);

        if (alreadyExist == false) {
            RedirectToGooglePlay("gmail", context);
        } else {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, body);
            // Only this method sets a subject extra along with the body.
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            shareIntent.setType("text/plain");

            String name = "com.google.android.gm";
            boolean installed = false;

            List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(shareIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo info : resInfos) {
                if (info.activityInfo.packageName.startsWith(name)) {
                    installed = true;
                    shareIntent.setClassName(
                            info.activityInfo.packageName,
                            info.activityInfo.name);
                    break;
                }
            }

            if (installed) {
                context.startActivity(shareIntent);
            }
        }catch (Exception e){

        }
        }
    }

    public static boolean checkIfAppAlreadyExist(String appname, Context context) {
        // The three keys map to fixed package names. Any other name falls through to true, so the
        // caller goes straight to its share branch.
        if (appname.equals("facebook")) {
            return (context.getPackageManager().getLaunchIntentForPackage("com.facebook.katana") != null);
        } else if (appname.equals("twitter")) {
            return (context.getPackageManager().getLaunchIntentForPackage("com.twitter.android") != null);
        } else if (appname.equals("gmail")) {
            return (context.getPackageManager().getLaunchIntentForPackage("com.google.android.gm") != null);
        }
        return true;
    }

    public static void RedirectToGooglePlay(String appname, Context context) {
        if (appname.equals("facebook")) {
            context.getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.facebook.katana"));
            context.startActivity(intent);

        } else if (appname.equals("twitter")) {
            context.getPackageManager().getLaunchIntentForPackage("com.twitter.android");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.twitter.android"));
            context.startActivity(intent);

        } else if (appname.equals("gmail")) {
            context.getPackageManager().getLaunchIntentForPackage("com.google.android.gm");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.google.android.gm"));
            context.startActivity(intent);
        }
    }
}
