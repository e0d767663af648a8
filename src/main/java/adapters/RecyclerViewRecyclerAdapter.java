/*
 * Binds each ItemModel to a row with a colored title and a body showing the item's HTML with
 * clickable links. The open or closed state lives in expandState, keyed by adapter position rather
 * than held in the views, so a recycled row takes the state of the position it now shows. A title
 * tap flips that state first and then calls toggle, which animates the body's height and leaves it
 * at WRAP_CONTENT.
 */
package adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import evvaza.lebanon.com.makhsoomuser.R;

import models.ItemModel;

// --------------------------
// DOC :: this adapter lists the text sections of a deal; tapping a title expands or collapses its
// html body
// --------------------------

public class RecyclerViewRecyclerAdapter extends RecyclerView.Adapter<RecyclerViewRecyclerAdapter.ViewHolder> {

    private final List<ItemModel> data;
    // Expanded state per position; every section starts collapsed.
    private final SparseBooleanArray expandState = new SparseBooleanArray();

    public RecyclerViewRecyclerAdapter(final List<ItemModel> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_view_list_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final ItemModel item = data.get(position);
        Context context = holder.itemView.getContext();

        holder.textView.setText(item.description);
        // colorId1 and colorId2 go through ContextCompat.getColor, so they must be color resource
        // ids, not color values.
        holder.textView.setBackgroundColor(ContextCompat.getColor(context, item.colorId1));
        holder.expandableLayout.setBackgroundColor(ContextCompat.getColor(context, item.colorId2));
        holder.textView_content.setText(Html.fromHtml(item.HTML_content));
        // Without LinkMovementMethod the links in the HTML would show but not respond to taps.
        holder.textView_content.setMovementMethod(LinkMovementMethod.getInstance());

        // A recycled holder may carry a fixed height left by an animation, so this lets the body
        // size to its new content.
        holder.expandableLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.expandableLayout.setVisibility(expandState.get(position) ? View.VISIBLE : View.GONE);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time instead of using the bound position, so the state goes to the
                // row's current place if items moved since binding.
                int pos = holder.getAdapterPosition();
                boolean expand = !expandState.get(pos);
                expandState.put(pos, expand);
                toggle(holder.expandableLayout, expand, item.interpolator);
            }
        });
    }

    // Animates the body height between 0 and its full height with the section's interpolator.
    private void toggle(final View body, final boolean expand, TimeInterpolator interpolator) {
        int width = ((View) body.getParent()).getWidth();
        // The body may be GONE with height 0, so its full height is measured afresh at exactly the
        // parent's width and unbounded height.
        body.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Expanding runs from 0 to the measured height, e.g. 0 to 240 px over 300 ms; collapsing
        // runs from the current on-screen height down to 0.
        ValueAnimator animator = expand ? ValueAnimator.ofInt(0, body.getMeasuredHeight())
                : ValueAnimator.ofInt(body.getHeight(), 0);
        animator.setInterpolator(interpolator);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                body.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                body.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Restored after either direction so an open body can still resize with its
                // content; a closed one is hidden by GONE, not by height 0.
                body.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                body.setVisibility(expand ? View.VISIBLE : View.GONE);
                body.requestLayout();
            }
        });
        if (expand) {
            // Set to 0 and made visible before start, so the first frame does not show the body at
            // full height.
            body.getLayoutParams().height = 0;
            body.setVisibility(View.VISIBLE);
        }
        animator.start();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView, textView_content;
        public LinearLayout expandableLayout;

        public ViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.textView);
            textView_content = (TextView) v.findViewById(R.id.textView_content);
            expandableLayout = (LinearLayout) v.findViewById(R.id.expandableLayout);
        }
    }
}
