// Stand-in for the wuhenzhizao titlebar library's com.wuhenzhizao.titlebar.widget.CommonTitleBar: a title bar with a
// left part (image button or text), a centre part (title text, search box or custom layout) and a right part (image
// button, text or custom layout), a status-bar filler on top (hidden until showStatusBar(true)) and a bottom line.
// The parts come from the XML attributes of styleable CommonTitleBar (attrs_common_titlebar.xml) and, for the right
// custom layout, CommonTitleBarCustomViews (attrs_stubs.xml); a getter for a part the layout did not declare adds
// that part, so the caller always gets a working view.
package com.wuhenzhizao.titlebar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wuhenzhizao.titlebar.utils.ScreenUtils;

import org.soltenex.mobile.R;

public class CommonTitleBar extends RelativeLayout {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE_BUTTON = 2;
    public static final int TYPE_CUSTOM = 3;
    public static final int TYPE_CENTER_SEARCH = 2;

    private final View statusBar;
    private final RelativeLayout mainBar;
    private final View bottomLine;

    private ImageButton leftImageButton;
    private TextView leftTextView;
    private LinearLayout centerLayout;
    private TextView centerTextView;
    private LinearLayout centerSearchView;
    private ImageView centerSearchLeftImageView;
    private EditText centerSearchEditText;
    private ImageView centerSearchRightImageView;
    private View centerCustomView;
    private ImageButton rightImageButton;
    private TextView rightTextView;
    private View rightCustomView;

    private int leftTextColor;
    private int rightTextColor;
    private float leftTextSize;
    private float rightTextSize;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleBar, defStyleAttr, 0);
        // The bar height is fixed at 44dp here, and titleBarHeight and titleBarColor are not read
        // from the attributes, while the library sizes and colours the bar from them.
        int titleBarHeight = ScreenUtils.dp2PxInt(context, 44);
        leftTextColor = Color.parseColor("#333333");
        rightTextColor = Color.parseColor("#333333");
        leftTextSize = ScreenUtils.dp2PxInt(context, 15);
        rightTextSize = leftTextSize;

        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }

        statusBar = new View(context);
        statusBar.setId(View.generateViewId());
        // The library's fillStatusBar attribute is not read, so this filler stays hidden until
        // showStatusBar(true), unlike the library, which shows it when that attribute is set.
        statusBar.setVisibility(GONE);
        addView(statusBar, new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.getStatusBarHeight(context)));

        mainBar = new RelativeLayout(context);
        mainBar.setId(View.generateViewId());
        LayoutParams mainParams = new LayoutParams(LayoutParams.MATCH_PARENT, titleBarHeight);
        mainParams.addRule(BELOW, statusBar.getId());
        addView(mainBar, mainParams);

        bottomLine = new View(context);
        bottomLine.setId(View.generateViewId());
        // showBottomLine and bottomLineColor are not read, so the line is always added in a fixed
        // grey, while the library shows and colours it from those attributes.
        bottomLine.setBackgroundColor(Color.parseColor("#DDDDDD"));
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, ScreenUtils.dp2PxInt(context, 0.5f)));
        lineParams.addRule(BELOW, mainBar.getId());
        addView(bottomLine, lineParams);

        LayoutInflater inflater = LayoutInflater.from(context);
        switch (a.getInt(R.styleable.CommonTitleBar_leftType, TYPE_NONE)) {
            case TYPE_TEXT:
                // leftText, leftTextColor and leftTextSize are not read, so the left text starts
                // empty in the fixed colour and size, unlike the library, which fills them from
                // the layout.
                getLeftTextView();
                break;
            case TYPE_IMAGE_BUTTON:
                getLeftImageButton().setImageResource(a.getResourceId(R.styleable.CommonTitleBar_leftImageResource, 0));
                break;
            // A left custom type (3) lands here and adds nothing, unlike the library, which
            // inflates leftCustomView for it.
            default:
                break;
        }
        switch (a.getInt(R.styleable.CommonTitleBar_rightType, TYPE_NONE)) {
            case TYPE_TEXT:
                getRightTextView().setText(a.getString(R.styleable.CommonTitleBar_rightText));
                break;
            case TYPE_IMAGE_BUTTON:
                getRightImageButton().setImageResource(a.getResourceId(R.styleable.CommonTitleBar_rightImageResource, 0));
                break;
            case TYPE_CUSTOM:
                TypedArray custom = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleBarCustomViews, defStyleAttr, 0);
                int rightLayout = custom.getResourceId(R.styleable.CommonTitleBarCustomViews_rightCustomView, 0);
                custom.recycle();
                if (rightLayout != 0) {
                    rightCustomView = inflater.inflate(rightLayout, mainBar, false);
                    addSide(rightCustomView, ALIGN_PARENT_END);
                }
                break;
            default:
                break;
        }
        switch (a.getInt(R.styleable.CommonTitleBar_centerType, TYPE_NONE)) {
            case TYPE_TEXT:
                // centerTextColor and centerTextSize are not read, so the title keeps the fixed
                // colour and 18sp set in getCenterTextView, unlike the library, which takes them
                // from the layout.
                getCenterTextView().setText(a.getString(R.styleable.CommonTitleBar_centerText));
                break;
            case TYPE_CENTER_SEARCH:
                getCenterSearchEditText();
                break;
            case TYPE_CUSTOM:
                // added to the bar itself (RelativeLayout params), which callers widen
                centerCustomView = inflater.inflate(a.getResourceId(R.styleable.CommonTitleBar_centerCustomView, 0), mainBar, false);
                ((LayoutParams) centerCustomView.getLayoutParams()).addRule(CENTER_IN_PARENT);
                mainBar.addView(centerCustomView);
                break;
            default:
                break;
        }
        a.recycle();
    }

    private void addSide(View view, int alignRule) {
        if (view.getId() == View.NO_ID) {
            view.setId(View.generateViewId());
        }
        ViewGroup.LayoutParams given = view.getLayoutParams();
        LayoutParams params = new LayoutParams(
                given != null ? given.width : LayoutParams.WRAP_CONTENT,
                given != null ? given.height : LayoutParams.MATCH_PARENT);
        params.addRule(alignRule);
        params.addRule(CENTER_VERTICAL);
        mainBar.addView(view, params);
    }

    private TextView newSideText(int color, float textSize) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        int padding = ScreenUtils.dp2PxInt(getContext(), 12);
        view.setPadding(padding, 0, padding, 0);
        return view;
    }

    private ImageButton newSideButton() {
        ImageButton view = new ImageButton(getContext());
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int padding = ScreenUtils.dp2PxInt(getContext(), 12);
        view.setPadding(padding, 0, padding, 0);
        return view;
    }

    /**
     * In the library these getters return the part only when the matching type attribute created
     * it, and null otherwise; this stub creates and adds the part on the first call.
     */
    public ImageButton getLeftImageButton() {
        if (leftImageButton == null) {
            leftImageButton = newSideButton();
            addSide(leftImageButton, ALIGN_PARENT_START);
        }
        return leftImageButton;
    }

    public TextView getLeftTextView() {
        if (leftTextView == null) {
            leftTextView = newSideText(leftTextColor, leftTextSize);
            addSide(leftTextView, ALIGN_PARENT_START);
        }
        return leftTextView;
    }

    public ImageButton getRightImageButton() {
        if (rightImageButton == null) {
            rightImageButton = newSideButton();
            addSide(rightImageButton, ALIGN_PARENT_END);
        }
        return rightImageButton;
    }

    public TextView getRightTextView() {
        if (rightTextView == null) {
            rightTextView = newSideText(rightTextColor, rightTextSize);
            addSide(rightTextView, ALIGN_PARENT_END);
        }
        return rightTextView;
    }

    /** The inflated rightCustomView layout (an empty placeholder when the layout declares none). */
    public View getRightCustomView() {
        if (rightCustomView == null) {
            rightCustomView = new LinearLayout(getContext());
            addSide(rightCustomView, ALIGN_PARENT_END);
        }
        return rightCustomView;
    }

    /** The centre part: a LinearLayout centred in the bar (RelativeLayout params) holding the title, search box or custom view. */
    public LinearLayout getCenterLayout() {
        if (centerLayout == null) {
            centerLayout = new LinearLayout(getContext());
            centerLayout.setId(View.generateViewId());
            centerLayout.setOrientation(LinearLayout.VERTICAL);
            centerLayout.setGravity(Gravity.CENTER);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.addRule(CENTER_IN_PARENT);
            mainBar.addView(centerLayout, params);
        }
        return centerLayout;
    }

    public TextView getCenterTextView() {
        if (centerTextView == null) {
            centerTextView = new TextView(getContext());
            centerTextView.setGravity(Gravity.CENTER);
            centerTextView.setSingleLine(true);
            centerTextView.setEllipsize(TextUtils.TruncateAt.END);
            centerTextView.setTextColor(Color.parseColor("#333333"));
            centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            getCenterLayout().addView(centerTextView,
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return centerTextView;
    }

    private void ensureSearchView() {
        if (centerSearchView != null) {
            return;
        }
        Context context = getContext();
        LinearLayout center = getCenterLayout();
        // the search box takes the width between the side parts
        LayoutParams params = (LayoutParams) center.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        int margin = ScreenUtils.dp2PxInt(context, 48);
        params.setMarginStart(margin);
        params.setMarginEnd(margin);
        center.setLayoutParams(params);

        centerSearchView = new LinearLayout(context);
        centerSearchView.setOrientation(LinearLayout.HORIZONTAL);
        centerSearchView.setGravity(Gravity.CENTER_VERTICAL);
        centerSearchView.setBackgroundColor(Color.parseColor("#F2F2F2"));
        int size = ScreenUtils.dp2PxInt(context, 32);
        centerSearchLeftImageView = new ImageView(context);
        centerSearchLeftImageView.setImageResource(android.R.drawable.ic_menu_search);
        centerSearchView.addView(centerSearchLeftImageView, new LinearLayout.LayoutParams(size, size));
        centerSearchEditText = new EditText(context);
        centerSearchEditText.setSingleLine(true);
        centerSearchEditText.setBackgroundColor(Color.TRANSPARENT);
        centerSearchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        centerSearchView.addView(centerSearchEditText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        centerSearchRightImageView = new ImageView(context);
        centerSearchRightImageView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        centerSearchView.addView(centerSearchRightImageView, new LinearLayout.LayoutParams(size, size));
        center.addView(centerSearchView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size));
    }

    public EditText getCenterSearchEditText() {
        ensureSearchView();
        return centerSearchEditText;
    }

    public ImageView getCenterSearchLeftImageView() {
        ensureSearchView();
        return centerSearchLeftImageView;
    }

    public ImageView getCenterSearchRightImageView() {
        ensureSearchView();
        return centerSearchRightImageView;
    }

    /** The inflated centerCustomView layout, or null when the layout declares none. */
    public View getCenterCustomView() {
        return centerCustomView;
    }

    public View getBottomLine() {
        return bottomLine;
    }

    /** Shows or hides the status-bar-high filler above the bar. */
    public void showStatusBar(boolean show) {
        statusBar.setVisibility(show ? VISIBLE : GONE);
    }
}
