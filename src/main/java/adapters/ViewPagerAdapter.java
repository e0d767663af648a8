/*
 * Pages through a list of image URLs, inflating one slideshow_item page per URL and handing the
 * image load to the shared ImageLoader with SharedData's display options. Each page view is its
 * own key. instantiateItem adds and returns the view, isViewFromObject compares by identity, and
 * destroyItem removes that same view.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import evvaza.lebanon.com.makhsoomuser.R;

import utils.SharedData;

// --------------------------
// DOC :: this adapter shows the slideshow images of a deal, one image url per page
// --------------------------

public class ViewPagerAdapter extends PagerAdapter {

    private Context context;
    private List<String> slideshow;

    public ViewPagerAdapter(Context context, List<String> slideshow) {
        this.context = context;
        this.slideshow = slideshow;
    }

    @Override
    public int getCount() {
        return slideshow.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated with attachToRoot false and added just below; the pager expects instantiateItem
        // to add the page itself.
        View view = LayoutInflater.from(context).inflate(R.layout.slideshow_item, container, false);
        SharedData.ViewHolder holder = new SharedData.ViewHolder();
        holder.imgView = (ImageView) view.findViewById(R.id.slideshow_image);
        // displayImage starts an asynchronous load into the view and returns at once.
        ImageLoader.getInstance().displayImage(slideshow.get(position), holder.imgView, SharedData.getOption());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
