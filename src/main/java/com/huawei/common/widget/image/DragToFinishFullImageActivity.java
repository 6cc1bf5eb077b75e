/*
 * Shows a list of pictures in a ViewPager, one ImageView per page, loaded by Glide from a URL or
 * from a local file. The static showFullImage methods pack the list, the start position and the
 * local flag into the intent; onCreate reads them back, clamps the position and keeps the page
 * counter in step with the pager. Each page gets a click listener that closes the activity and a
 * DragListener that moves the picture vertically, fades the root background and closes past a
 * threshold. Closing goes through supportFinishAfterTransition, so a shared-element entry plays in
 * reverse on the way out.
 */
package com.huawei.common.widget.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.huawei.common.base.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen picture viewer: swipe sideways between the pictures, tap to close, drag a picture
 * down (or up) far enough to close.
 */
public class DragToFinishFullImageActivity extends AppCompatActivity {
    public static final String EXTRA_IMAGES = "images";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_IS_LOCAL = "is_local";
    private static final String SHARED_ELEMENT = "full_image";

    private final List<String> images = new ArrayList<>();
    private boolean isLocal;
    private ViewPager viewPager;
    private TextView indexView;
    private View background;

    /**
     * @param images   picture URLs, or local file paths when isLocal
     * @param position the picture shown first
     */
    public static void showFullImage(Context context, List<String> images, int position, boolean isLocal) {
        // A null context or a null or empty list starts nothing.
        if (context == null || images == null || images.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, DragToFinishFullImageActivity.class);
        // The list is copied into an ArrayList because putStringArrayListExtra takes that type.
        intent.putStringArrayListExtra(EXTRA_IMAGES, new ArrayList<>(images));
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_IS_LOCAL, isLocal);
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens remote pictures, growing out of the tapped view.
     */
    public static void showFullImage(Context context, List<String> images, int position, View view) {
        if (context == null || images == null || images.isEmpty()) {
            return;
        }
        // The shared-element animation needs both an activity and a source view; without either,
        // this falls back to a plain start with remote pictures.
        if (!(context instanceof Activity) || view == null) {
            showFullImage(context, images, position, false);
            return;
        }
        Intent intent = new Intent(context, DragToFinishFullImageActivity.class);
        intent.putStringArrayListExtra(EXTRA_IMAGES, new ArrayList<>(images));
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_IS_LOCAL, false);
        // Every page ImageView carries the same transition name, which lets the tapped view be
        // matched to the page shown.
        ActivityOptionsCompat options =
                ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, view, SHARED_ELEMENT);
        context.startActivity(intent, options.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drag_to_finish_full_image);
        ArrayList<String> list = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
        if (list != null) {
            images.addAll(list);
        }
        isLocal = getIntent().getBooleanExtra(EXTRA_IS_LOCAL, false);
        // Clamps the requested position into the list. With 3 pictures, for example, 7 becomes 2
        // and -1 becomes 0; an empty list gives 0.
        int position = Math.max(0, Math.min(images.size() - 1, getIntent().getIntExtra(EXTRA_POSITION, 0)));
        background = findViewById(R.id.full_image_root);
        indexView = findViewById(R.id.full_image_index);
        viewPager = findViewById(R.id.full_image_pager);
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        viewPager.setCurrentItem(position, false);
        showIndex(position);
    }

    private void showIndex(int position) {
        // Passes a 1-based position and the total, e.g. 2 and 5 for the second of five pictures.
        // The counter is hidden when there is only one picture.
        indexView.setText(getString(R.string.full_image_index, position + 1, images.size()));
        indexView.setVisibility(images.size() > 1 ? View.VISIBLE : View.GONE);
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setTransitionName(SHARED_ELEMENT);
            String image = images.get(position);
            // A local path is wrapped in a File so Glide loads it from disk, while a remote
            // address is passed as a string.
            Object model = isLocal ? new File(image) : image;
            Glide.with(imageView).load(model).placeholder(R.drawable.bg_default_smalerl).into(imageView);
            imageView.setOnClickListener(v -> supportFinishAfterTransition());
            // Each page gets its own DragListener, so the drag state of one page never mixes with
            // another's.
            imageView.setOnTouchListener(new DragListener());
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Works with instantiateItem returning the view itself, which isViewFromObject
            // compares by identity.
            container.removeView((View) object);
        }
    }

    /**
     * Moves the picture with a vertical drag and fades the background; on release past a quarter
     * of the height the page closes, otherwise the picture springs back.
     */
    private class DragListener implements View.OnTouchListener {
        private float downX;
        private float downY;
        private boolean dragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    dragging = false;
                    // Returning false on down lets the click listener and the pager still receive
                    // the gesture.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dy = event.getRawY() - downY;
                    float dx = event.getRawX() - downX;
                    // A drag starts only after more than 24 px of vertical movement that is also
                    // over twice the horizontal. dy 30 with dx 10 starts one, but dy 30 with dx 20
                    // does not, leaving the swipe to the pager. Once dragging, the parent is told
                    // not to intercept, so the pager stops taking the gesture.
                    if (!dragging && Math.abs(dy) > 24 && Math.abs(dy) > Math.abs(dx) * 2) {
                        dragging = true;
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (dragging) {
                        v.setTranslationY(dy);
                        // The fraction is the drag distance over the view height, capped at 1;
                        // max(1, ...) avoids dividing by zero before layout. A height of 2000 with
                        // dy 500 gives 0.25, so the alpha is (int)(255*0.75) = 191.
                        float fraction = Math.min(1f, Math.abs(dy) / Math.max(1, v.getHeight()));
                        background.setBackgroundColor(Color.argb((int) (255 * (1 - fraction)), 0, 0, 0));
                        return true;
                    }
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        dragging = false;
                        // The page closes past a quarter of the view height in either direction; a
                        // height of 2000 needs more than 500 px.
                        if (Math.abs(v.getTranslationY()) > v.getHeight() / 4f) {
                            supportFinishAfterTransition();
                        } else {
                            v.animate().translationY(0).setDuration(200).start();
                            // The background goes back to opaque black at once while the picture
                            // animates back.
                            background.setBackgroundColor(Color.BLACK);
                        }
                        // Consuming the release means a drag that ends here never also fires the
                        // click listener's close.
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }
    }
}
