/*
 * Holds one display item whose values are all fixed at construction: a description, two color ids,
 * an animation interpolator and HTML content. The fields are public and final, so callers read
 * them directly. toString prints only the description and the HTML content.
 */
package models;

import android.animation.TimeInterpolator;

public class ItemModel {

    public final String description;
    public final int colorId1;
    public final int colorId2;
    public final TimeInterpolator interpolator;
    public final String HTML_content;

    public ItemModel(String description, int colorId1, int colorId2, TimeInterpolator interpolator, String HTML_content) {
        this.description = description;
        this.colorId1 = colorId1;
        this.colorId2 = colorId2;
        this.interpolator = interpolator;
        this.HTML_content = HTML_content;
    }

    @Override
    public String toString() {
        return "ItemModel:\n" +
                "description='" + description + '\'' +
                "\nHTML_content='" + HTML_content;
    }

}
