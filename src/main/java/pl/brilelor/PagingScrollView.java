/*
 * Shows a paging adapter's items either in a ListView or, when ViewConfiguration judges the
 * display to be e-ink, in an inflated scroll layout with prev/next buttons, a page counter and
 * progress views. The layout is chosen once in initViews. Clicks and long clicks go through the
 * clickAction and longAction fields, which resolve the view to a position and pass it to the
 * adapter's setSelected. The public listener setters replace those fields.
 */
package pl.brilelor;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pl.selnorix.mylibrary.R;
import pl.brilelor.Adapters.PagingAdapter;
import pl.brilelor.Adapters.PagingCursorAdapter;
import pl.brilelor.Listeners.OnItemClickListener;
import pl.brilelor.Listeners.OnItemLongClickListener;
import pl.brilelor.Utils.LockableScrollView;

public class PagingScrollView extends RelativeLayout
{
	private final ArrayList<Page> pages = new ArrayList<>();
	private final ArrayList<View> mItems = new ArrayList<>();
	private int currentPage = -1;
	private BaseAdapter adapter;
	/**
	 * Stays -1 until something is selected; after that it holds whatever indexOf returned,
	 * including -1 for an unknown view.
	 */
	private int selectededPosition = -1;
	private ViewConfiguration mConfiguration;
	private LockableScrollView mScrollView;
	private ViewGroup mContainer;
	private ImageButton mPrev, mNext;
	private LinearLayout mButtonsLay;
	private ProgressBar mProgressBar, mBlankProgressBar;
	private TextView mPagerText, mBlankProgressText;
	private View divider;
	private ListView mListView;
	private RelativeLayout mBlankProgressView;
	private Handler handler;
	/**
	 * By default a click only records the selection; setOnItemClickListener replaces this field
	 * with a handler that also notifies a listener.
	 */
	private View.OnClickListener clickAction = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			setSelected(v);
		}
	};
	private View.OnLongClickListener longAction = new OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			setSelected(v);
			return true;
		}
	};


	public PagingScrollView(Context context)
	{
		super(context);
		initViews(context, null);
	}

	public PagingScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews(context, attrs);
	}

	public PagingScrollView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initViews(context, attrs);
	}

	public PagingScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrs)
	{
		// This is created first because its isEInk value, taken from the display refresh rate,
		// decides which layout is inflated below.
		mConfiguration = new ViewConfiguration(context, this);

		// Without attrs, as with the one-argument constructor, showCounter keeps Java's default of
		// false rather than the styled default of true.
		if(attrs != null)
		{
			Resources.Theme theme = context.getTheme();
			TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.PagingScrollView, 0, 0);
			mConfiguration.showCounter = a.getBoolean(R.styleable.PagingScrollView_showCounterView, true);
			a.recycle();
		}
		handler = new Handler();
		if(mConfiguration.isEInk)
		{
			LayoutInflater.from(context).inflate(R.layout.paging_view, this);

			mScrollView = findViewById(R.id.scrollView);
			mContainer = findViewById(R.id.container);
			mPrev = findViewById(R.id.prevButton);
			mNext = findViewById(R.id.nextButton);
			mButtonsLay = findViewById(R.id.buttons_lay);
			divider = findViewById(R.id.wifi_area_separator);
			mPagerText = findViewById(R.id.pager_text);
			mProgressBar = findViewById(R.id.progressBar_view);
			mBlankProgressView = findViewById(R.id.blank_progress_view);
			mBlankProgressText = findViewById(R.id.blank_progress_text);
			mBlankProgressBar = findViewById(R.id.blank_progressbar);

			mButtonsLay.setVisibility(GONE);
			divider.setVisibility(GONE);
			if(!mConfiguration.showCounter)
				mPagerText.setVisibility(GONE);
			// In right-to-left layouts the arrow drawables are swapped, so prev points right and
			// next points left.
			if(mConfiguration.RTL)
			{
				mPrev.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right));
				mNext.setImageDrawable(getResources().getDrawable(R.drawable.arrow_left));
			}
		}
		else
		{
			LayoutInflater.from(context).inflate(R.layout.scroll_view, this);
			mListView = findViewById(R.id.paging_list_view);
			// The adapter is still null at this point; setAdapter installs the real one later.
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The field is read at click time, so a listener set later through
					// setOnItemClickListener takes effect without registering again.
					clickAction.onClick(view);
				}
			});
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					return longAction.onLongClick(view);
				}
			});
		}
	}

	/**
	 * The position is the view's index in mItems, or in the list layout its position in the list.
	 * A view not found gives -1, which is passed to the adapter as is.
	 */
	private void setSelected(View view)
	{
		if(adapter != null)
		{
			selectededPosition = indexOf(view);
			// Each adapter base declares setSelected on its own, so each type needs its own cast.
			if (adapter instanceof PagingAdapter) {
				((PagingAdapter) adapter).setSelected(selectededPosition);
			} else if (adapter instanceof PagingCursorAdapter) {
				((PagingCursorAdapter) adapter).setSelected(selectededPosition);
			}
		}
	}

	private int indexOf(View view)
	{
		// List mode asks the ListView for the adapter position; e-ink mode uses the view's index
		// in mItems.
		return mListView != null ? mListView.getPositionForView(view) : mItems.indexOf(view);
	}

	public void setSelected(int position)
	{
		setSelected(mItems.get(position));
	}

	/**
	 * Returns this for chaining. The given listener runs after selection and receives the same
	 * position as the selection.
	 */
	public PagingScrollView setOnItemClickListener(final OnItemClickListener action)
	{
		clickAction = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setSelected(v);
				// If no adapter is set, selection is skipped, but the listener still fires with
				// the position from indexOf.
				action.onClick(v, indexOf(v));
			}
		};
		return this;
	}

	public PagingScrollView setOnItemLongClickListener(final OnItemLongClickListener longAction)
	{
		this.longAction = new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				setSelected(v);
				longAction.onLongClick(v, indexOf(v));
				// The listener's return value is not used; the long click is always reported as
				// handled.
				return true;
			}
		};
		return this;
	}

	public void setAdapter(BaseAdapter adapter)
	{
		// A null adapter fails both instanceof tests, so it also throws.
		if(adapter instanceof PagingAdapter || adapter instanceof PagingCursorAdapter)
		{
			this.adapter = adapter;
			// In the e-ink layout the adapter is only stored here.
			if(!mConfiguration.isEInk)
			{
				mListView.setAdapter(this.adapter);
			}
		}
		else
			throw new ClassFormatError("Adapter must extend PagingAdapter or PagingCursorAdapter");
	}

	public BaseAdapter getAdapter()
	{
		return adapter;
	}

	/**
	 * A range of item indexes with inclusive ends.
	 */
	private class Page
	{
		int firstIndex, lastIndex, itemCount;

		Page(int firstIndex, int lastIndex)
		{
			this.firstIndex = firstIndex;
			this.lastIndex = lastIndex;
		}

		void commit()
		{
			// The count is inclusive: firstIndex 3 and lastIndex 5 give 3. Until commit runs,
			// itemCount stays 0.
			itemCount = lastIndex - firstIndex + 1;
		}

		void addItem()
		{
			lastIndex++;
			commit();
		}
	}
}
