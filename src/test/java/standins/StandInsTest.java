// Checks the library stand-ins under stubs/android against the way the app calls them (see README.md, "Stand-ins").
package standins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.king.zxing.CaptureHelper;
import com.king.zxing.ViewfinderView;
import com.king.zxing.util.CodeUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class StandInsTest {
    static class Parent extends AbstractExpandableItem<Child> implements MultiItemEntity {
        public int getItemType() { return 0; }
        public int getLevel() { return 0; }
    }
    static class Child implements MultiItemEntity {
        public int getItemType() { return 1; }
    }
    static class Adapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
        Adapter(List<MultiItemEntity> data) {
            super(data);
            addItemType(0, android.R.layout.simple_list_item_1);
            addItemType(1, android.R.layout.simple_list_item_1);
        }
        @Override protected void convert(BaseViewHolder helper, MultiItemEntity item) {
            helper.setText(android.R.id.text1, item instanceof Parent ? "parent" : "child");
        }
    }

    @Test
    public void brvahExpandCollapse() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Parent p1 = new Parent(); p1.addSubItem(new Child()); p1.addSubItem(new Child());
        Parent p2 = new Parent(); p2.addSubItem(new Child());
        List<MultiItemEntity> data = new ArrayList<>();
        data.add(p1); data.add(p2);
        Adapter adapter = new Adapter(data);
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter);
        FrameLayout root = new FrameLayout(activity);
        root.addView(rv, 400, 800);
        activity.setContentView(root);
        TextView header = new TextView(activity);
        adapter.addHeaderView(header);
        assertEquals(1, adapter.getHeaderLayoutCount());
        assertEquals(2, adapter.expand(1));
        assertEquals(4, adapter.getData().size());
        assertEquals(5, adapter.getItemCount());
        assertEquals(2, adapter.collapse(1));
        adapter.expandAll();
        assertEquals(5, adapter.getData().size());
        final int[] clicked = {-1};
        adapter.setOnItemClickListener((a, v, position) -> clicked[0] = position);
        rv.measure(400, 800); rv.layout(0, 0, 400, 800);
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(2);
        assertNotNull(vh);
        vh.itemView.performClick();
        assertEquals(1, clicked[0]);
        assertEquals("child", ((TextView) vh.itemView.findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void mmkvRoundTrip() {
        MMKV.initialize(Robolectric.buildActivity(Activity.class).get().getApplicationContext());
        MMKV kv = MMKV.mmkvWithID("user1");
        kv.encode("a", 3); kv.encode("s", "x");
        Bundle b = new Bundle(); b.putString("k", "v");
        kv.encode("p", b);
        assertEquals(3, kv.decodeInt("a", -1));
        assertEquals("x", kv.decodeString("s", ""));
        assertEquals("v", kv.decodeParcelable("p", Bundle.class).getString("k"));
        kv.remove("a");
        assertEquals(-1, kv.decodeInt("a", -1));
        assertEquals(-1, MMKV.defaultMMKV().decodeInt("s", -1));
    }

    private static BitMatrix qr(String text, int w, int h) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
    }

    @Test
    public void codeUtilsParsesFile() throws Exception {
        BitMatrix m = qr("hello-qr", 300, 300);
        Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) for (int x = 0; x < 300; x++) bmp.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        File f = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, out); }
        assertEquals("hello-qr", CodeUtils.parseCode(f.getPath()));
        assertNull(CodeUtils.parseCode(f.getPath() + ".missing"));
    }

    @Test
    public void captureHelperDecodesPreviewFrame() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SurfaceView sv = new SurfaceView(activity);
        ViewfinderView vf = new ViewfinderView(activity);
        final String[] got = {null};
        CaptureHelper helper = new CaptureHelper(activity, sv, vf);
        helper.supportLuminanceInvert(true);
        helper.setOnCaptureCallback(r -> { got[0] = r; return true; });
        helper.onCreate();
        helper.vibrate(true);
        helper.onResume();
        helper.surfaceCreated(sv.getHolder());
        Camera camera = helper.getCameraManager().getOpenCamera().getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        BitMatrix m = qr("scan-me", Math.min(w, h), Math.min(w, h));
        byte[] nv21 = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            boolean black = x < m.getWidth() && y < m.getHeight() && m.get(x, y);
            nv21[y * w + x] = (byte) (black ? 0 : 255);
        }
        shadowOf(camera).invokePreviewCallback(nv21);
        for (int i = 0; i < 100 && got[0] == null; i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
        assertEquals("scan-me", got[0]);
        helper.onPause();
        helper.onDestroy();
    }

    @Test
    public void refreshLayoutNoMoreData() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmartRefreshLayout layout = new SmartRefreshLayout(activity);
        RecyclerView rv = new RecyclerView(activity);
        layout.addView(rv);
        activity.setContentView(layout);
        final int[] loads = {0};
        layout.setOnRefreshLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener() {
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout r) {}
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout r) { loads[0]++; }
        });
        layout.finishLoadMoreWithNoMoreData();
        layout.resetNoMoreData();
        layout.finishRefresh(0, true, Boolean.TRUE);
        ShadowLooper.idleMainLooper();
        assertEquals(0, loads[0]);
    }

    @Test
    public void refreshByDrag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmartRefreshLayout layout = new SmartRefreshLayout(activity);
        android.view.View content = new android.view.View(activity);
        layout.addView(content, new android.view.ViewGroup.LayoutParams(-1, -1));
        activity.setContentView(layout);
        final int[] refreshes = {0};
        layout.setOnRefreshListener(r -> refreshes[0]++);
        layout.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        long t = android.os.SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 110; y <= 700; y += 30)
            layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 100, 700, 0));
        assertEquals(1, refreshes[0]);
        layout.finishRefresh();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void titleBarParts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.wuhenzhizao.titlebar.widget.CommonTitleBar bar = new com.wuhenzhizao.titlebar.widget.CommonTitleBar(activity);
        bar.getCenterTextView().setText("t");
        bar.getLeftImageButton().setOnClickListener(v -> {});
        android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) bar.getCenterLayout().getLayoutParams();
        lp.addRule(android.widget.RelativeLayout.END_OF, bar.getLeftImageButton().getId());
        lp.addRule(android.widget.RelativeLayout.START_OF, bar.getRightCustomView().getId());
        bar.getCenterSearchEditText().setText("k");
        assertNotNull(bar.getBottomLine());
        bar.showStatusBar(true);
        activity.setContentView(bar);
        assertNull(bar.getCenterCustomView());
    }

    @Test
    public void wheelAndChart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.contrarywind.view.WheelView wheel = new com.contrarywind.view.WheelView(activity);
        final List<String> items = java.util.Arrays.asList("a", "b", "c");
        wheel.setAdapter(new com.contrarywind.adapter.WheelAdapter<String>() {
            public int getItemsCount() { return items.size(); }
            public String getItem(int i) { return items.get(i); }
            public int indexOf(String o) { return items.indexOf(o); }
        });
        wheel.setCyclic(false);
        wheel.setItemsVisibleCount(5);
        wheel.setCurrentItem(2);
        assertEquals(2, wheel.getCurrentItem());
        wheel.setLabel("h");
        wheel.measure(400, 400);
        wheel.layout(0, 0, 400, 400);
        wheel.draw(new android.graphics.Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        org.xclcharts.chart.DountChart chart = new org.xclcharts.chart.DountChart();
        List<org.xclcharts.chart.PieData> d = new ArrayList<>();
        d.add(new org.xclcharts.chart.PieData("", "x", 60.0, 0xFF00FF00));
        d.add(new org.xclcharts.chart.PieData("", "", 40.0, 0xFFFF0000));
        chart.setDataSource(d);
        chart.setChartRange(200, 200);
        chart.setInnerRadius(0.72f);
        chart.setInitialAngle(-90f);
        chart.setCenterText("c");
        assertTrue(chart.render(new android.graphics.Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888))));
    }

    @Test
    public void okHttpDataSourceReadsRange() throws Exception {
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        final byte[] body = "0123456789".getBytes();
        server.createContext("/m", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            byte[] out = body;
            int code = 200;
            if (range != null) { int from = Integer.parseInt(range.substring(6, range.indexOf('-'))); out = java.util.Arrays.copyOfRange(body, from, body.length); code = 206; }
            ex.sendResponseHeaders(code, out.length);
            ex.getResponseBody().write(out); ex.close();
        });
        server.start();
        try {
            com.google.android.exoplayer2.upstream.DataSource ds = new com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory(
                    new okhttp3.OkHttpClient(), "ua", null).createDataSource();
            android.net.Uri uri = android.net.Uri.parse("http://localhost:" + server.getAddress().getPort() + "/m");
            long len = ds.open(new com.google.android.exoplayer2.upstream.DataSpec(uri, 4, com.google.android.exoplayer2.C.LENGTH_UNSET));
            assertEquals(6, len);
            byte[] buf = new byte[20];
            int n = ds.read(buf, 0, 20);
            assertEquals("456789", new String(buf, 0, n));
            ds.close();
            try {
                new com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory().createDataSource().open(
                        new com.google.android.exoplayer2.upstream.DataSpec(android.net.Uri.parse("rtmp://x/y")));
                fail();
            } catch (java.io.IOException expected) { }
        } finally { server.stop(0); }
    }

    @Test
    public void homeTitleBarFromLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        android.view.View root = android.view.LayoutInflater.from(activity).inflate(
                org.soltenex.mobile.R.layout.fragment_discover_course_list, null);
        com.wuhenzhizao.titlebar.widget.CommonTitleBar bar = root.findViewById(org.soltenex.mobile.R.id.toolbar);
        assertNotNull(bar.getRightCustomView().findViewById(org.soltenex.mobile.R.id.iv_message));
        assertNotNull(bar.getCenterCustomView().findViewById(org.soltenex.mobile.R.id.titleCenter));
        assertNotNull(bar.getLeftImageButton().getDrawable());
    }
}
