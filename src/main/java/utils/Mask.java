/*
 * Formats an EditText as the user types, following a pattern in which '#' is an entered character
 * and anything else is a literal; unmask strips the literal punctuation back out. The watcher from
 * insert unmasks the current text, rebuilds it through the pattern and writes it back. Its own
 * setText fires the watcher again. The isUpdating flag makes that second call only record the new
 * unmasked text as old and return, so the write does not loop.
 */
package utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class Mask {
    public static String unmask(String s) {
        // Strips . - / ( ) and spaces. Any other literal mask characters stay in the text.
        return s.replaceAll("[.]", "").replaceAll("[-]", "")
                .replaceAll("[/]", "").replaceAll("[(]", "")
                .replaceAll("[)]", "").replaceAll("[ ]", "");
    }



    /**
     * Formats the text of the field to the given mask, where '#' stands for an entered character.
     * @param mask
     * @param ediTxt
     * @return
     */
    public static TextWatcher insert(final String mask, final EditText ediTxt) {
        return new TextWatcher() {
            boolean isUpdating;
            String old = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = Mask.unmask(s.toString());
                String mask1 = "";
                if (isUpdating) {
                    old = str;
                    isUpdating = false;
                    return;
                }
                int i = 0;
                for (char m : mask.toCharArray()) {
                    // Literals are added only while the unmasked text is longer than the last
                    // recorded value. Example with "(##)": typing 1 gives "(1", and then typing 2
                    // gives "(12)", because the closing literal follows the last filled slot.
                    if (m != '#' && str.length() > old.length()) {
                        mask1 += m;
                        continue;
                    }
                    try {
                        mask1 += str.charAt(i);
                    } catch (Exception e) {
                        // The entered characters have run out, so the loop stops and the remaining
                        // '#' slots stay empty.
                        break;
                    }
                    i++;
                }
                isUpdating = true;
                ediTxt.setText(mask1);
                ediTxt.setSelection(mask1.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }
}
