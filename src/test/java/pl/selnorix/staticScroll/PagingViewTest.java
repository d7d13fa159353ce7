package pl.selnorix.staticScroll;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pl.brilelor.Adapters.PagingAdapter;
import pl.brilelor.Listeners.OnItemClickListener;
import pl.brilelor.PagingScrollView;
import pl.selnorix.mylibrary.R;

@RunWith(RobolectricTestRunner.class)
public class PagingViewTest {
    private static class Items extends StaticAdapter {
        final List<String> items = new ArrayList<>();

        Items(int count) {
            for (int i = 0; i < count; i++) items.add("item " + i);
        }

        @Override public int getCount() { return items.size(); }
        @Override public Object getItem(int position) { return items.get(position); }
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = new TextView(parent == null ? activity : parent.getContext());
            view.setText(items.get(position));
            view.setHeight(100);
            return view;
        }
        @Override public void setSelected(int i) {}
        @Override public void removeItemAtPosition(int position) { items.remove(position); }
    }

    private static Activity activity;

    private final boolean[] parsed = new boolean[1];

    private PagingView show(Items items, int perPage) throws InterruptedException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PagingView pagingView = new PagingView(activity, null);
        activity.setContentView(pagingView);
        pagingView.setPageItemCount(perPage);
        pagingView.setParseEndCallback(new OnParseEndCallback() {
            @Override public void onParseStart() {}
            @Override public void onParseEnd() { parsed[0] = true; }
        });
        pagingView.setAdapter(items);
        for (int i = 0; i < 500 && !parsed[0]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue(parsed[0]);
        return pagingView;
    }

    private String counter(PagingView view) {
        return ((TextView) view.findViewById(R.id.pager_text)).getText().toString();
    }

    private int shown(PagingView view) {
        return ((ViewGroup) view.findViewById(R.id.container)).getChildCount();
    }

    @Test
    public void fixedCountPagesAsTheSignInMethodsList() throws Exception {
        PagingView view = show(new Items(10), 4);
        assertEquals("1/3", counter(view));
        assertEquals(4, shown(view));
        view.findViewById(R.id.nextButton).performClick();
        view.findViewById(R.id.nextButton).performClick();
        assertEquals("3/3", counter(view));
        assertEquals(2, shown(view));
        assertEquals(false, view.findViewById(R.id.nextButton).isEnabled());
        view.findViewById(R.id.prevButton).performClick();
        assertEquals("2/3", counter(view));
    }

    @Test
    public void measuredPagesAsTheDescriptionTab() throws Exception {
        PagingView view = show(new Items(30), -1);
        int pages = view.getLastPage();
        assertTrue("pages: " + pages, pages > 1);
        int total = 0;
        for (int page = 1; page <= pages; page++) {
            view.setCurrentPage(page);
            assertEquals(page + "/" + pages, counter(view));
            total += shown(view);
        }
        assertEquals(30, total);
    }

    @Test
    public void aRowTappedInTheScrollListIsSelectedAndReportedAtItsPosition() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> selected = new ArrayList<>(), clicked = new ArrayList<>();
        PagingScrollView view = new PagingScrollView(activity);
        activity.setContentView(view);
        view.setAdapter(new PagingAdapter() {
            @Override public int getCount() { return 3; }
            @Override public Object getItem(int position) { return position; }
            @Override public long getItemId(int position) { return position; }
            @Override public View getView(int position, View convertView, ViewGroup parent) { return new TextView(activity); }
            @Override public void setSelected(int position) { selected.add(position); }
        });
        view.setOnItemClickListener(new OnItemClickListener() {
            @Override public void onClick(View row, int position) { clicked.add(position); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = view.findViewById(R.id.paging_list_view);
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(asList(2), selected);
        assertEquals(asList(2), clicked);
    }
}
