/*
 * A full-screen pager for browsing local images with zoom. The intent supplies paths under "icon"
 * and, when there is more than one, the starting path under "index". onCreate picks the starting
 * page. The adapter creates a ZoomView per page on demand, loads the file through ImageLoader and
 * keeps it in mImageViews so destroyItem can remove it. The edit button opens a bottom popup whose
 * export option passes the current path to ZoomImage.dvrive and shows the result as a toast.
 * Touches that reach the activity and the cancel button set window alpha to 1 and dismiss the
 * popup.
 */
package com.misanix.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.misanix.teacher.R;
import com.misanix.teacher.utils.ZoomImage;
import com.misanix.teacher.view.ZoomView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

@SuppressLint({"ClickableViewAccessibility", "InflateParams"})
public class ZoomActivity extends BaseActivity implements View.OnClickListener {
    // The page index saved when the popup opens; the export button uses it.
    private int currentItem;
    private PopupWindow window;
    private ViewPager mViewPager;
    // One slot per path. instantiateItem fills it, and destroyItem reads it to remove the page.
    private ImageView[] mImageViews;
    private List<String> list;
    // The window's attributes, whose alpha is set to 1 whenever the popup is closed here.
    private WindowManager.LayoutParams lp;
    private ImageView zoom_compile;
    private String startPicture;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom);
        Intent intent = getIntent();
        list = intent.getStringArrayListExtra("icon");
        lp = getWindow().getAttributes();
        // An empty list skips all setup, leaving the pager without an adapter and the edit button
        // without a listener.
        if (list.size() != 0) {
            int index = 0;
            // With one image the start stays at 0 and "index" is not read. With several, the loop
            // keeps the last match: list [a, b, a] with index "a" gives 2, and no match gives 0.
            if (list.size() != 1) {
                startPicture = intent.getStringExtra("index");
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).equals(startPicture)) {
                        index = i;
                    }
                }
            }
            mImageViews = new ImageView[list.size()];
            zoom_compile = (ImageView) findViewById(R.id.zoom_compile);
            zoom_compile.setOnClickListener(this);
            mViewPager = (ViewPager) findViewById(R.id.zoom_vp);
            mViewPager.setAdapter(new PagerAdapter() {

                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    // Each page's key is the view returned by instantiateItem itself.
                    return arg0 == arg1;
                }

                @Override
                public int getCount() {
                    return list.size();
                }

                @Override
                public void destroyItem(ViewGroup container, int position,
                                        Object object) {
                    // Removes the view stored for this position when the pager drops the page.
                    container.removeView(mImageViews[position]);
                }

                @Override
                public Object instantiateItem(ViewGroup container,
                                              final int position) {
                    // 给要显示的控件在这里设置
                    ZoomView imageView = new ZoomView(ZoomActivity.this);
                    ImageLoader.getInstance().displayImage("file:///" + list.get(position), imageView, null, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {

                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {
                        }

                    });
                    container.addView(imageView);
                    mImageViews[position] = imageView;
                    return imageView;
                }
            });
            // Set after the adapter so the pager opens on the chosen image.
            mViewPager.setCurrentItem(index);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lp.alpha = 1;
        getWindow().setAttributes(lp);
        if (window != null) {
            window.dismiss();
        }
        // Returning false leaves the event unconsumed after closing the popup.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 设置弹出框设置
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zoom_compile:
                currentItem = mViewPager.getCurrentItem();
                Display dis = getWindowManager().getDefaultDisplay();
                View view = LayoutInflater.from(this).inflate(R.layout.user_pop_set_head, null);

                // Width is 18/20 of the display width and height is one fifth, both by integer
                // division. A 1080x1920 display gives 1080/20*18 = 972 by 1920/5 = 384. The last
                // argument makes the popup focusable.
                window = new PopupWindow(view, dis.getWidth() / 20 * 18, dis.getHeight() / 5, true);

                TextView user_photograph = (TextView) view.findViewById(R.id.user_photograph);
                Button user_cancel = (Button) view.findViewById(R.id.user_cancel);
                user_cancel.setOnClickListener(this);
                user_photograph.setOnClickListener(this);

                window.setOutsideTouchable(true);// 允许在窗口外触屏
                window.setAnimationStyle(R.style.mystyle);// 显示时出现动画
                // Shown at the bottom of the screen with a y offset of 20.
                window.showAtLocation(view, Gravity.BOTTOM, 0, 20);
                break;
            case R.id.user_photograph:
                // Exports the path of the page saved when the popup opened; true shows the success
                // toast.
                if (ZoomImage.getInstance().dvrive(list.get(currentItem))) {
                    Toast.makeText(ZoomActivity.this, "导出成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ZoomActivity.this, "导出失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.user_cancel:
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                // window is non-null here, because the cancel button exists only inside the popup
                // created with it.
                window.dismiss();
                break;

            default:
                break;
        }

    }

}
