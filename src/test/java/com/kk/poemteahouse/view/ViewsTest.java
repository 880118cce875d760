/*
 * Robolectric tests that drive the app's views on a plain Activity and check what they show, what
 * they start and what they send. setUp resets statics and builds a fresh Activity for each test.
 * Each test acts through clicks, dialog buttons or synthetic touch events, then runs the main
 * looper with idle or idleFor so posted work happens before the asserts. Several tests render a
 * window to a PNG under target/ with save. The touch helper shares the time field across calls, so
 * gestures in one test follow each other in time.
 */
package com.kk.poemteahouse.view;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.graphics.*;
import android.net.*;
import android.os.*;
import android.support.v4.view.*;
import android.view.*;
import android.widget.*;

import com.kk.poemteahouse.R;
import com.kk.poemteahouse.TestSupport;
import com.kk.poemteahouse.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ViewsTest {
    private Activity activity;
    /**
     * Down time of the current gesture. It starts at 0 and only grows, because touch raises it on
     * each ACTION_DOWN.
     */
    private long time;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void hanziDialogShowsTheCharactersEntry() throws Exception {
        HanziDialog hanzi = new HanziDialog(activity);
        // Fires the WebViewClient's page-load callbacks at once, because Robolectric's WebView
        // loads nothing on its own.
        ShadowWebView web = shadowOf(hanzi.webDesc.webView);
        web.performSuccessfulPageLoadClientCallbacks();
        // An empty string must open no dialog at all, which the next line checks.
        hanzi.show("");
        assertNull(ShadowDialog.getLatestDialog());
        // With two characters, the header shows only the first one, as the assert on "月" below
        // requires.
        hanzi.show("月落");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The entry is not ready when show returns, so the test polls until the progress bar is
        // gone.
        assertTrue(TestSupport.waitFor(() -> hanzi.progressBar.getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, hanzi.webDesc.getVisibility());
        assertEquals("月", ((TextView) dialog.findViewById(R.id.hanzi)).getText().toString());
        String html = web.getLastLoadDataWithBaseURL().data;
        // The HTML is the failure message, so a failed check prints the page that was loaded.
        assertTrue(html, html.startsWith("<html>") && html.contains("<b>月</b> yuè"));
        save(dialog.getWindow().getDecorView(), "hanzi-dialog");

        hanzi.show("月");
        // Showing the character already on screen must not bring the progress bar back.
        assertEquals(View.GONE, hanzi.progressBar.getVisibility());
        hanzi.show("山");
        assertTrue(TestSupport.waitFor(() -> web.getLastLoadDataWithBaseURL().data.contains("shān")));
        hanzi.show("龘"); // not in the data
        // Loading must still end for a character without an entry, and the header must still show
        // that character.
        assertTrue(TestSupport.waitFor(() -> hanzi.progressBar.getVisibility() == View.GONE));
        assertEquals("龘", ((TextView) dialog.findViewById(R.id.hanzi)).getText().toString());
    }

    @Test
    public void detailButtonOpensTheDictionaryAppOrOffersTheDownload() throws Exception {
        HanziDialog hanzi = new HanziDialog(activity);
        View detail = (View) field(hanzi, "detailButton");
        hanzi.show("山");
        // Waits until the web view has its content, so the detail clicks below act on a loaded
        // entry.
        assertTrue(TestSupport.waitFor(() -> shadowOf(hanzi.webDesc.webView).getLastLoadDataWithBaseURL() != null));

        setNetwork(ConnectivityManager.TYPE_WIFI);
        detail.performClick();
        // With no dictionary app installed, the detail button asks the user to download one.
        assertEquals(activity.getString(R.string.recommend_download_kkdict), message());
        click(R.id.dialog_positive_btn);
        // downloads counts every matching broadcast since the test began, so the total rises from
        // 1 to 2 and never resets.
        assertEquals(1L, downloads());
        assertEquals(activity.getString(R.string.kkdict_download_start), ShadowToast.getTextOfLatestToast());

        setNetwork(ConnectivityManager.TYPE_MOBILE);
        detail.performClick();
        // On mobile data the first confirmation opens a second warning dialog, and only the second
        // confirmation starts the download.
        click(R.id.dialog_positive_btn);
        assertEquals(activity.getString(R.string.mobiledata_recommend_download_kkdict), message());
        click(R.id.dialog_positive_btn);
        assertEquals(2L, downloads());

        setNetwork(-1);
        detail.performClick();
        // With no active network, confirming downloads nothing and a toast explains why.
        click(R.id.dialog_positive_btn);
        assertEquals(2L, downloads());
        assertEquals(activity.getString(R.string.without_network_to_download), ShadowToast.getTextOfLatestToast());

        install(DictUtils.DICT_APP_PACKAGE, DictUtils.DICT_APP_MIN_VERSION - 1);
        install(DictUtils.ALT_DICT_APP_PACKAGE, DictUtils.ALT_DICT_APP_MIN_VERSION);
        // The main app is one version below its minimum and the alternative is exactly at its
        // minimum, so the search goes to the alternative. Each minimum counts as new enough.
        detail.performClick();
        assertSearch(DictUtils.ALT_DICT_APP_PACKAGE);
        install(DictUtils.DICT_APP_PACKAGE, DictUtils.DICT_APP_MIN_VERSION);
        // Once the main app reaches its minimum version, the main app wins over the alternative.
        detail.performClick();
        assertSearch(DictUtils.DICT_APP_PACKAGE);
    }

    @Test
    public void detailContentViewRelaysTheLoadAndRegrowsOnReload() {
        DetailContentView view = new DetailContentView(activity, null);
        activity.setContentView(view);
        // Fires the page-load callbacks before the listener is set, so only the two loads below
        // reach it.
        shadowOf(view.webView).performSuccessfulPageLoadClientCallbacks();
        List<DetailContentView> finished = new ArrayList<>();
        view.setOnWebViewLoadFinishedListener(finished::add);
        view.setWebContent("<p>一</p>");
        // Two content swaps happen before the looper runs. Each swap must give its own finished
        // callback, and the last HTML must be the one loaded.
        view.setShow(2);
        view.setWebContent("<p>二</p>");
        view.setShow(2);
        idle();
        // Right after the loads the web view is held at height 0. It only returns to WRAP_CONTENT
        // after 250 ms of looper time, as the check below requires.
        assertEquals(0, view.webView.getLayoutParams().height);
        assertEquals("<p>二</p>", shadowOf(view.webView).getLastLoadDataWithBaseURL().data);
        assertEquals(List.of(view, view), finished);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, view.webView.getLayoutParams().height);
    }

    @Test
    public void copyPopWindowAndCreateTopicDialog() throws Exception {
        TextView anchor = new TextView(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 60);
        params.topMargin = 300;
        activity.setContentView(anchor, params);
        // Lays out the anchor first, so its position and size exist when the pop window measures
        // against it.
        idle();
        CopyPopWindow pop = new CopyPopWindow(activity, anchor);
        int[] copies = {0};
        pop.setListener(() -> copies[0]++);
        pop.updateCopyText(true, ChineseConverter.getInstance(activity));
        TextView copyAll = (TextView) field(pop, "copyAllText");
        // updateCopyText with true must switch the label to the traditional-script text.
        assertEquals("複製全部", copyAll.getText().toString());
        pop.show(300, 800);
        View root = copyAll.getRootView(), content = (View) copyAll.getParent();
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) root.getLayoutParams();
        // The popup is centred on the touch x and sits two content heights above the touch y. For
        // example, content 160 wide at x 300 gives 300 - 80 = 220.
        assertEquals(300 - content.getMeasuredWidth() / 2, at.x);
        assertEquals(800 - content.getMeasuredHeight() * 2, at.y);
        save(root, "copy-pop-window");
        copyAll.performClick();
        assertEquals(1, copies[0]);
        // A copy click runs the listener once and also dismisses the popup window.
        assertFalse(root.isAttachedToWindow());
        pop.show(0, 0);
        at = (WindowManager.LayoutParams) copyAll.getRootView().getLayoutParams();
        // For show(0, 0) the popup is centred on the anchor instead (200 wide, so centre 100) and
        // sits one content height above the anchor's top at 300.
        assertEquals(100 - content.getMeasuredWidth() / 2, at.x);
        assertEquals(300 - content.getMeasuredHeight(), at.y);

        CreateTopicDialog menu = new CreateTopicDialog(activity);
        List<Integer> chosen = new ArrayList<>();
        menu.setListener(chosen::add);
        menu.updateTexts(true, ChineseConverter.getInstance(activity));
        Dialog dialog = (Dialog) field(menu, "dialog");
        int[] ids = {R.id.create_topic_btn, R.id.create_poetry_btn, R.id.approve_topic_btn, R.id.create_menu_close_btn};
        // The test expects the traditional text on the poetry button after updateTexts with true.
        assertEquals("發表詩詞", ((TextView) dialog.findViewById(ids[1])).getText().toString());
        menu.hideApproveTopic();
        menu.show();
        assertEquals(View.GONE, dialog.findViewById(ids[2]).getVisibility());
        save(dialog.getWindow().getDecorView(), "create-topic-dialog");
        menu.showApproveTopic();
        // Each click dismisses the dialog, so it is shown again before every button.
        for (int id : ids) {
            menu.show();
            dialog.findViewById(id).performClick();
            assertFalse(dialog.isShowing());
        }
        // The close button reports nothing, so four clicks give only the indices 0, 1 and 2.
        assertEquals(List.of(0, 1, 2), chosen);
    }

    @Test
    public void horizontalListLaysOutLeftToRightAndScrollsByTouch() {
        HorizontalListView list = new HorizontalListView(activity, null);
        // split("") turns the ten characters into ten one-character items.
        List<String> items = new ArrayList<>(Arrays.asList("零一二三四五六七八九".split("")));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items) {
            public View getView(int position, View convertView, ViewGroup parent) {
                // Passes null for convertView, so each call builds a new view, and forces every
                // item to 100 px wide.
                View v = super.getView(position, null, parent);
                v.setLayoutParams(new ViewGroup.LayoutParams(100, -1));
                return v;
            }
        };
        list.setAdapter(adapter);
        int[] clicked = {-1};
        list.setOnItemClickListener((parent, v, position, id) -> clicked[0] = position);
        activity.setContentView(list, new ViewGroup.LayoutParams(300, 100));
        idle();
        // Items are 100 px wide from the left edge, so item 2 starts at 2 × 100 = 200.
        assertEquals(200, list.getChildAt(2).getLeft());

        touch(list, MotionEvent.ACTION_DOWN, 250, 0);
        // A press at x 250 falls inside item 2 (200 to 300), and the item must show as pressed.
        assertTrue(list.getChildAt(2).isPressed());
        // The fourth argument of touch is the time offset in ms, not y, which is always 50. This
        // move reaches x 100 at 100 ms, then holds still until 1050 ms, so the release has almost
        // no speed and no fling follows.
        touch(list, MotionEvent.ACTION_MOVE, 100, 100);
        touch(list, MotionEvent.ACTION_MOVE, 100, 1000);
        touch(list, MotionEvent.ACTION_UP, 100, 1050);
        idle();
        assertFalse(list.getChildAt(2).isPressed());
        // The finger moved 150 px left, so item 2 goes from 200 to 50.
        assertEquals(50, list.getChildAt(2).getLeft());

        drag(list, 0, 500);
        // A fast drag to the right at the start must not scroll past the first item.
        assertEquals(0, list.getChildAt(0).getLeft());
        drag(list, 250, 50);
        // A 200 px swipe in 20 ms flings the list. Three seconds of looper time let the fling
        // settle at the end, with a scroll offset of 1000 - 300 = 700.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(300, list.getChildAt(9).getRight());
        touch(list, MotionEvent.ACTION_DOWN, 50, 0);
        touch(list, MotionEvent.ACTION_UP, 50, 50);
        // With offset 700, a tap at x 50 hits content position 750, which is item 750 / 100 = 7.
        assertEquals(7, clicked[0]);

        items.add("新项");
        adapter.notifyDataSetChanged();
        idle();
        assertEquals(11, list.getChildCount());
        // The test expects every item to have a child (11 after the addition) and the 700 offset
        // to survive the change. Invalidating resets the offset to 0.
        assertEquals(-700, list.getChildAt(0).getLeft());
        adapter.notifyDataSetInvalidated();
        idle();
        assertEquals(0, list.getChildAt(0).getLeft());
    }

    @Test
    public void flatPagesGradesAndRecordShare() {
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return 3;
            }

            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(new TextView(activity));
                // Returns the page view it just added. isViewFromObject compares by identity, so
                // each page is its own key.
                return container.getChildAt(container.getChildCount() - 1);
            }
        });
        List<Float> positions = new ArrayList<>();
        FlatPageTransformer flat = new FlatPageTransformer() {
            protected void onTransform(View view, float position) {
                positions.add(position);
                super.onTransform(view, position);
            }
        };
        pager.setPageTransformer(false, flat);
        activity.setContentView(pager);
        idle();
        pager.setCurrentItem(1, false);
        // Moving to page 1 must call the transformer with position 0 for the current page and -1
        // for the page to its left.
        assertTrue(flat.isFlat() && positions.contains(0f) && positions.contains(-1f));
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A product of 1 and a sum of 0 together check that no page keeps any alpha, scale,
            // translation or rotation effect.
            assertEquals(1f, page.getAlpha() * page.getScaleX() * page.getScaleY(), 0f);
            assertEquals(0f, page.getTranslationX() + page.getRotationY(), 0f);
        }

        List<String> grades = new ArrayList<>(Arrays.asList("高\n中", "初\n中", "大\n学", "小\n学"));
        grades.sort(new GradeComparator(null));
        // The comparator must give this exact order of the four grade labels.
        assertEquals(Arrays.asList("小\n学", "初\n中", "大\n学", "高\n中"), grades);

        pager.setOnClickListener(new RecordShareClickListener(activity));
        assertTrue(pager.performClick());
        // The click must be handled, as performClick returns true, yet start no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The active network of a type, none for -1. */
    private void setNetwork(int type) {
        // The network is built as connected and available, with subtype 0.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0
                ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
    }

    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        // Registers the package, so lookups on the package manager see this versionCode.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private void assertSearch(String packageName) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // One concatenated string checks the action, the target package and the query "山"
        // together.
        assertEquals(Intent.ACTION_SEARCH + packageName + "山",
                intent.getAction() + intent.getPackage() + intent.getStringExtra("query"));
    }

    private long downloads() {
        // Counts download broadcasts for the dictionary app sent through the application since the
        // test started.
        return shadowOf(activity.getApplication()).getBroadcastIntents().stream().filter(i -> i.getAction()
                .equals("com.kk.poemteahouse.action_broadcast_download_file")
                && i.getStringExtra("param_download_url").contains("app=kkdict")).count();
    }

    private static String message() {
        // Reads from the dialog shown last, which after a click may be a newer dialog than the one
        // clicked.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_text)).getText().toString();
    }

    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private void drag(View view, int from, int to) {
        touch(view, MotionEvent.ACTION_DOWN, from, 0);
        // Moves halfway at 10 ms and lifts at 20 ms. For example, drag(list, 250, 50) covers 200
        // px in 20 ms, a fast swipe.
        touch(view, MotionEvent.ACTION_MOVE, (from + to) / 2, 10);
        touch(view, MotionEvent.ACTION_UP, to, 20);
        // Runs only the work due now. Callers that need a fling to finish advance the clock
        // themselves.
        idle();
    }

    /** A touch at x, offset ms into a gesture; each DOWN starts a new gesture two seconds later. */
    private void touch(View view, int action, int x, long offset) {
        if (action == MotionEvent.ACTION_DOWN) {
            // Each new gesture starts 2000 ms after the previous one and never before the clock.
            // Offsets used here reach at most 1050 ms, so a new gesture always comes after the
            // last event of the one before.
            time = Math.max(time, SystemClock.uptimeMillis()) + 2000;
        }
        // y is fixed at 50, inside the 100 px tall list used here.
        MotionEvent event = MotionEvent.obtain(time, time + offset, action, x, 50, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws a window's views (at most the screen's size) into target/NAME.png. */
    private static void save(View root, String name) throws Exception {
        // Runs pending work first, so the window's views are in their final state before
        // measuring.
        idle();
        int width = root.getLayoutParams().width;
        // Uses the window's own width when it is positive. Otherwise the width may be up to 360
        // and the height up to 640, the screen's size.
        root.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // A light grey background makes transparent parts of the window visible in the PNG.
        bitmap.eraseColor(Color.LTGRAY);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
