/*
 * Adapts a list of Test objects into ListView rows, using one of two row layouts fixed by the
 * constructor's template number. Template 0 shows a test's topic, a progress bar, the high score,
 * the attempt count, a pass or fail status and a per-test drawable; template 1 shows only the
 * topic and the drawable. Each row's child views are found once on inflation and kept in a holder
 * set as the view tag, and later calls read that holder back when ListView passes in a recycled
 * view. The layout resources and view ids are shared with GenericList2ViewAdapter.
 */
package com.prirenix.interviewguide;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirenix.interviewguide.Models.Test;

import java.util.ArrayList;

public class GenericListViewAdapter extends BaseAdapter{
	Activity context;
	private ArrayList<Test> listViewItems;
	private LayoutInflater inflater;
	/**
	 * Chooses the row layout for every position: 0 for the detailed test row, 1 for the
	 * title-and-image row.
	 */
	private int template = 0;
	
	
	public static class ViewHolderType1 { // Holder for all Fields
		 
        public TextView itemTitle, testAttempts, testHighScore, testStatus;
        public ImageView itemImg, lockIcon;
        public ProgressBar progressBar;
 
    }

	public static class ViewHolderType2 { // Holder for all Fields
		 
        public TextView itemTitle;
        public ImageView itemImg;
 
    }
	
	
	
    public GenericListViewAdapter(Activity context, ArrayList<Test> listViewItems, Integer templateType) {
		this.context =  context;
		this.listViewItems = listViewItems;
		template = templateType;
		this.inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		
		return listViewItems.size();
	}

	@Override
	public Test getItem(int position) {
		return listViewItems.get(position);
	}

	@Override
	public long getItemId(int position) {	
		// The position doubles as the row id.
		return position;
	}

	
	@Override
    public int getItemViewType(int position) {
        
            // The type depends only on the template, not on the test at this position.
            return template;
        
    }


    @Override
    public int getViewTypeCount() {      
            return 1;
        
    }
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		Test item = listViewItems.get(position);
		
        switch (getItemViewType(position)) {
        case 0: {
           
                ViewHolderType1 holder1;
 
                // Inflating and caching the child lookups happen only for a fresh row; recycled
                // rows skip straight to binding.
                if (convertView == null) {
                    holder1 = new ViewHolderType1();
 
                    vi = inflater.inflate(R.layout.generic_list_template1, null);
                    holder1.itemTitle = vi.findViewById(R.id.itemTitle);
                    holder1.testHighScore = vi.findViewById(R.id.testHighScore);
                    holder1.testAttempts = vi.findViewById(R.id.testAttempts);
                    holder1.testStatus = vi.findViewById(R.id.testStatus);
                    holder1.itemImg = vi.findViewById(R.id.itemImage);
                    holder1.lockIcon = vi.findViewById(R.id.lockIcon);
                    holder1.progressBar = vi.findViewById(R.id.progressBar);
                    vi.setTag(holder1);
                } else {
                    // This branch set the tag when the row was first inflated, so the tag is a
                    // ViewHolderType1.
                    holder1 = (ViewHolderType1) vi.getTag();
                }
 
                
                holder1.itemTitle.setText(item.getTestTopic());
                // score is out of 15; progress bar shows it as a percentage
                Double progressPercent = new Double(item.getPercentage().doubleValue() * 100.0 / 15.0);
                // For example, a high score of 12 gives 12 * 100 / 15 = 80, and 7 gives 46.67,
                // which intValue truncates to 46.
                holder1.progressBar.setProgress(progressPercent.intValue());
                holder1.testHighScore.setText("High Score: "+item.getPercentage());
                holder1.testAttempts.setText("Total Attempts: "+item.getAttempts());
                
                // 8 or more counts as a pass; 0 means not attempted yet
                holder1.testStatus.setText("STATUS: "+((item.getPercentage() >= 8) ? ("PASS" ): ("FAIL")));
                // Runs after the pass/fail text, so a zero score overwrites both the status and
                // the high score text; the progress bar stays at 0 from the calculation above.
                if (item.getPercentage() == 0)
                {
                	 holder1.testStatus.setText("STATUS: N/A");
                     holder1.testHighScore.setText("High Score: N/A");
                }
                // The drawable is resolved by name from the test id, e.g. test id 2 gives
                // "topic2"; getIdentifier returns 0 when the name is not found.
                holder1.lockIcon.setImageResource(vi.getResources().getIdentifier("topic"+item.getTestId(), "drawable", context.getPackageName()));
            
            return vi;
        }
        case 1: {

           

            ViewHolderType2 holder2;

            if (convertView == null) {
                holder2 = new ViewHolderType2();

                vi = inflater.inflate(R.layout.generic_list_template2, null);
                holder2.itemTitle = vi.findViewById(R.id.itemTitle);
                
                holder2.itemImg = vi.findViewById(R.id.itemImage);
                vi.setTag(holder2);
            } else {
                holder2 = (ViewHolderType2) vi.getTag();
            }

            holder2.itemTitle.setText(item.getTestTopic());
            holder2.itemImg.setImageResource(vi.getResources().getIdentifier("topic"+item.getTestId(), "drawable", context.getPackageName()));
            
            
            return vi;
        }
        
        }
        // Reached only when the template is neither 0 nor 1.
        return null;
	}

	/**
	 * Html image resolver that returns the chef drawable, bounded to its intrinsic size, for one
	 * fixed source name and null for every other name.
	 */
	private class ImageGetter implements Html.ImageGetter {

	    @Override
	    public Drawable getDrawable(String source) {
	        Drawable drawable = null;
	        if(source.equals("hughjackman.jpg")){
	            drawable = context.getResources().getDrawable(R.drawable.chef);
	            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	        }
	        return drawable;
	    }
	}
}
