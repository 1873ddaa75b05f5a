/*
 * Hosts the network map. On creation it reads two letters from its arguments, turns each into a
 * character code and adds a MapCustomView drawn between them to the map container. updateView
 * clears the container and draws a new map for other letters. When a view that uses this fragment
 * as its click listener is clicked, a small popover opens over the container and repeats that
 * view's text. The last created instance is kept in a static field so other code can reach it.
 */
package com.daldevex.sctps.smartid;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldevex.sctps.R;
import com.daldevex.sctps.smartidgraphics.MapCustomView;
import com.daldevex.sctps.smartidgraphics.PopoverView;
import com.daldevex.sctps.utils.JdsuLog;

public class NetworkMapFragment extends Fragment implements
		PopoverView.PopoverViewDelegate, View.OnClickListener {

	public static NetworkMapFragment networkMapinstance;
	private View mView;
	RelativeLayout linNetworkMapContainer;
	private Context mContext;
	private PopoverView popoverView;
	private TextView letterText;
	private RelativeLayout rootView;
	private TextView text3;
	private TextView text2;
	private TextView text1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.network_map, container, false);
		networkMapinstance = this;

		Bundle bundle = getArguments();
		int srcIndex = -1;
		int destIndex = -1;
		int TabIndex = -1;

		if (bundle != null) {
			String[] letters = bundle.getStringArray("lettres");
			TabIndex = bundle.getInt("SELECTED_TAB_INDEX");

			if ((letters != null && letters.length > 0)) {
				// Only the first character of each of the first two entries is used, as its
				// character code, so "B" gives 66.
				srcIndex = letters[0].toCharArray()[0];
				destIndex = letters[1].toCharArray()[0];
			} else {
				JdsuLog.e("Map View", "Letters are null!");
			}
		} else {
			// No arguments supplied, fall back to default letters
			srcIndex = 'A';
			destIndex = 'C';
			JdsuLog.e("Map View", "Default Letters are used!");
		}

		linNetworkMapContainer = (RelativeLayout) mView
				.findViewById(R.id.linNetworkMapContainer);

		// If the arguments exist but carry no letters, both indices stay -1 and no map is drawn.
		// Without arguments, the defaults 'A' and 'C' (65 and 67) are drawn with tab index -1.
		if (srcIndex != -1 && destIndex != -1) {
			linNetworkMapContainer
					.addView(new MapCustomView(getActivity(),
							linNetworkMapContainer, srcIndex, destIndex,
							TabIndex, 0));
		} else {
			JdsuLog.e("Map View",
					"Map drawing failed ,letters are null!");
		}
		return mView;
	}

	public void updateView(int srcIndex, int destIndex, int TabIndex) {
		// The container is looked up again if it is unset. mView must already exist from
		// onCreateView, or removeAllViews is called on null.
		if (linNetworkMapContainer == null && mView != null) {
			linNetworkMapContainer = (RelativeLayout) mView
					.findViewById(R.id.linNetworkMapContainer);
		}
		linNetworkMapContainer.removeAllViews();
		linNetworkMapContainer.addView(new MapCustomView(getActivity(),
				linNetworkMapContainer, srcIndex, destIndex, TabIndex, 0));
	}

	public void changeTextForLetters(String[] letterArry) {
	}

	@Override
	public void popoverViewWillShow(PopoverView view) {
		Log.i("POPOVER", "Will show");
	}

	@Override
	public void popoverViewDidShow(PopoverView view) {
		Log.i("POPOVER", "Did show");
	}

	@Override
	public void popoverViewWillDismiss(PopoverView view) {
		Log.i("POPOVER", "Will dismiss");
	}

	@Override
	public void popoverViewDidDismiss(PopoverView view) {
		Log.i("POPOVER", "Did dismiss");
	}

	@Override
	public void onClick(View v) {
		// The popover is 220 by 120 and reports its show and dismiss steps to this fragment, whose
		// callbacks only log them. The clicked view must be a TextView, because its text is copied
		// into the popover's letter field.
		popoverView = new PopoverView(getActivity(), R.layout.popoverview_item);
		popoverView.setContentSizeForViewInPopover(new Point(220, 120));
		popoverView.setDelegate(this);
		// The popover is anchored on the map container.
		rootView = linNetworkMapContainer;
		popoverView.showPopoverFromRectInViewGroup(rootView,
				PopoverView.getFrameForView(v),
				2, true);
		letterText = (TextView) popoverView.findViewById(R.id.letter1popup);
		letterText.setText(((TextView) v).getText());

	}

}
