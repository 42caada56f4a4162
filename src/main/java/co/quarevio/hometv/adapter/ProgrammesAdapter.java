/*
 * Supplies the rows and section headers for a sectioned programme list, where each section index
 * pairs a header string with a list of programme items. Each row view is reused through a holder
 * kept in its tag. Each bind sets the time and title, loads the category icon asynchronously, and
 * then sets visibility, background and text colours. Those choices depend on the item's start time
 * in seconds against the current time, its lock state, the catchup flag given at construction and
 * the channel's catchup settings. The section count comes from the header list, while row counts
 * come from the programme list at the same index.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.quarevio.hometv.LocalizedLayoutInflater;
import co.quarevio.hometv.R;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.SafeList;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.LockView;
import co.quarevio.hometv.widget.base.TextField;
import co.quarevio.hometv.widget.pinnedheader.SectionedBaseAdapter;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class ProgrammesAdapter extends SectionedBaseAdapter {

    private Context mContext;
    private SafeList<SafeList<ProgrammeItem>> mProgrammes;
    private SafeList<String> mProgrammesHeader;

    /**
     * Grey, used for upcoming rows and for past rows that cannot be played.
     */
    private int futureColor;
    /**
     * White, used for past rows that can still be played.
     */
    private int previousColor;
    private int backgroundColor;
    /**
     * Red text colour for placeholder rows in catchup mode.
     */
    private int catchupRedColor;

    /**
     * Chooses which of the two colouring schemes getJustView applies.
     */
    private boolean isCatchup;

    public ProgrammesAdapter(Context ctx, SafeList<String> categories, SafeList<SafeList<ProgrammeItem>> programmes,
                             boolean isCatchup) {
        mContext = ctx;
        mProgrammes = programmes;
        mProgrammesHeader = categories;

        futureColor = Color.parseColor("#999999");
        previousColor = ctx.getResources().getColor(R.color.white);
        backgroundColor = Color.parseColor("#22ffffff");
        catchupRedColor = Color.RED;

        this.isCatchup = isCatchup;

    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        return getJustView(section, position, convertView, parent);
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        // A supplied convertView is reused, so the header text must be reset on every call or it
        // would keep the previous section's title.
        ViewGroup vg = (ViewGroup) convertView;
        if (vg == null){
            vg = (ViewGroup)LocalizedLayoutInflater.from(mContext).inflate(R.layout.header_item, null);
        }
        ((TextView)vg.findViewById(R.id.text_header)).setText(getHeaderName(section));
        return vg;
    }

    private String getHeaderName(int section) {
        // Null headers give a null header text.
        if (mProgrammesHeader == null) return null;
        return mProgrammesHeader.get(section);
    }

	public View getJustView(int section, int position, View convertView, ViewGroup parent) {
		LinearLayout v = (LinearLayout) convertView;
		ProgrammeViewHolder holder = null;

		// Only a freshly inflated row looks up its child views; reused rows take them from the tag
		// instead.
		if (v == null) {
			v = (LinearLayout) LocalizedLayoutInflater.from(mContext).inflate(R.layout.programme_item, null);

			holder = new ProgrammeViewHolder();
			holder.timestamp = (TextField) v.findViewById(R.id.programme_duration);
			holder.name = (TextField) v.findViewById(R.id.programme_title);
			holder.icon = (ImageView) v.findViewById(R.id.programme_icon);
			holder.lView = (LockView) v.findViewById(R.id.lockView);
            holder.mainView = v.findViewById(R.id.main_view);
            holder.lView.setOnClickListener(holder.lView);
            v.setTag(holder);
		} else
			holder = (ProgrammeViewHolder) v.getTag();

		// getItem returns null on any lookup failure, and the row is then returned unchanged.
		ProgrammeItem current = (ProgrammeItem) getItem(section,position);
        if (current == null)
            return v;

		holder.timestamp.setText(Utilities.getLocalTime(current.start, "HH:mm"));
		holder.name.setText(current.title);
		// The item goes into the icon's tag so the load callback reads whichever item the reused
		// view shows when the load finishes, not an older binding.
		holder.icon.setTag(current);
        UrlImageViewHelper.setUrlDrawable(holder.icon, current.getCategoryIconUrl(), new UrlImageViewCallback() {
			@Override
			public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                ProgrammeItem tag = (ProgrammeItem)imageView.getTag();
                // Start is in seconds, so milliseconds are divided by 1000. For example, start
                // 1500 against now 1000 counts as upcoming, and its icon is darkened by
                // multiplying with grey. A past item on a channel without catchup is darkened too.
                if (tag.start >= System.currentTimeMillis() / 1000L || !tag.channel.isCatchupEnabled()) {
                    Drawable drawable = imageView.getDrawable();
                    if (drawable != null) {
                        int grayColor = Color.GRAY;
                        drawable.setColorFilter(new PorterDuffColorFilter(grayColor, PorterDuff.Mode.MULTIPLY));
                    }
                }
			}
		});

		// A start of -3 marks a placeholder row that only shows its title text
		if (current.start == -3) {
			holder.lView.showProgram();
			holder.name.setVisibility(View.GONE);
			holder.icon.setVisibility(View.GONE);
			holder.timestamp.setVisibility(View.VISIBLE);
			holder.timestamp.setText(current.title);
		} else {
			// Locked rows show only the lock view, with text and icon hidden.
			if (current.getParentState() == ParentState.LOCKED) {
				holder.lView.showLock();
				holder.timestamp.setVisibility(View.GONE);
				holder.name.setVisibility(View.GONE);
				holder.icon.setVisibility(View.GONE);
			} else {
				holder.lView.showProgram();
				holder.timestamp.setVisibility(View.VISIBLE);
				holder.name.setVisibility(View.VISIBLE);
				holder.icon.setVisibility(View.VISIBLE);
			}
		}

        // Normal mode: past rows, other than placeholders, get the button background. They get
        // white text only when the channel allows catchup and the item is still within its catchup
        // availability.
        if (isCatchup == false) {
			if (current.start < (System.currentTimeMillis() / 1000L)
					&& current.start != -3) {
                holder.mainView.setBackgroundResource(R.drawable.catchup_button);

                if (current.channel.isCatchupEnabled() && !current.isOutOfCatchupAvailability()) {
                    holder.timestamp.setTextColor(previousColor);
                    holder.name.setTextColor(previousColor);
                }
                else {
                    holder.timestamp.setTextColor(futureColor);
                    holder.name.setTextColor(futureColor);
                }
			} else {
                holder.icon.clearColorFilter();
				// Resource 0 removes the background, which a reused row may still carry from an
				// earlier past item.
				holder.mainView.setBackgroundResource(0);
				holder.timestamp.setTextColor(futureColor);
				holder.name.setTextColor(futureColor);
			}
		} else {//Catchup mode
			// Catchup mode: past rows are judged by the item's availability alone, without
			// checking the channel flag.
			if (current.start < (System.currentTimeMillis() / 1000L)
					&& current.start != -3) {
				if (current.isOutOfCatchupAvailability()) {
					holder.mainView.setBackgroundResource(0);
					holder.timestamp.setTextColor(futureColor);
					holder.name.setTextColor(futureColor);
				} else {
					holder.mainView.setBackgroundResource(R.drawable.catchup_button);
					holder.timestamp.setTextColor(previousColor);
					holder.name.setTextColor(previousColor);
				}
			} else {//Empty space for catchup
				// Placeholders always land here, because the condition above excludes -3. They are
				// styled as a red button row.
				if (current.start == -3) {
                    holder.icon.clearColorFilter();
					holder.mainView.setBackgroundResource(R.drawable.catchup_button);
					holder.timestamp.setTextColor(catchupRedColor);
					holder.name.setTextColor(catchupRedColor);
				}
				else {
					holder.mainView.setBackgroundResource(0);
					holder.timestamp.setTextColor(futureColor);
					holder.name.setTextColor(futureColor);
				}
			}
		}

		return v;
	}

	@Override
	public Object getItem(int section,int position) {
        // Any exception, such as an index out of range, is turned into a null item.
        try {
            if (mProgrammes == null) return null;
            return mProgrammes.get(section).get(position);
        }
        catch (Exception e) {
            return null;
        }
	}

	@Override
	public long getItemId(int section,int position) {
		// Every row reports id 0.
		return 0;
	}

    @Override
    public int getSectionCount() {
        if (mProgrammesHeader == null) return 0;
        return mProgrammesHeader.size();
    }

    @Override
    public int getCountForSection(int section) {
        // The programme list must have an entry for every section index the headers allow.
        if (mProgrammes == null) return 0;
        return mProgrammes.get(section).size();
    }

    /**
     * Views of one programme row, kept in the row's tag.
     */
    static class ProgrammeViewHolder {
        TextField timestamp;
        TextField name;
        ImageView icon;
        LockView lView;
        View mainView;
    }
}
