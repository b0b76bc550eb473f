/*
 * Adapts a list of Article objects into ListView rows, building each row from one of two layouts
 * chosen once by the template number passed to the constructor. getView inflates a row only when
 * ListView offers no recycled view, and caches the looked-up child views in a holder stored as the
 * view's tag so later binds skip findViewById. The template never changes for an adapter instance,
 * so every recycled view carries the holder type that the current branch casts to. Both layouts
 * show the article's topic text and a drawable picked by the article's topicId.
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

import com.prirenix.interviewguide.Models.Article;

import java.util.ArrayList;

public class GenericList2ViewAdapter extends BaseAdapter{
	Activity context;
	private ArrayList<Article> listViewItems;
	private LayoutInflater inflater;
	/**
	 * Layout selector read by getItemViewType: 0 picks the detailed row layout and 1 the
	 * title-and-image layout; it is set once in the constructor.
	 */
	private int template = 0;
	
	
	/**
	 * Child views of the first row layout; this adapter fills in only the title and the lock icon.
	 */
	public static class ViewHolderType1 { // Holder for all Fields
		 
        public TextView itemTitle, testAttempts, testHighScore, testStatus;
        public ImageView itemImg, lockIcon;
        public ProgressBar progressBar;
 
    }

	public static class ViewHolderType2 { // Holder for all Fields
		 
        public TextView itemTitle;
        public ImageView itemImg;
 
    }
	
	
	
    public GenericList2ViewAdapter(Activity context, ArrayList<Article> listViewItems, Integer templateType) {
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
	public Article getItem(int position) {
		return listViewItems.get(position);
	}

	@Override
	public long getItemId(int position) {	
		// The row id is the position itself, so ids shift when items are inserted or removed.
		return position;
	}

	
	@Override
    public int getItemViewType(int position) {
        
            // Every position reports the same type, the constructor's template, whatever the item
            // is.
            return template;
        
    }


    @Override
    public int getViewTypeCount() {      
            return 1;
        
    }
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		Article item = listViewItems.get(position);
		
        switch (getItemViewType(position)) {
        case 0: {
           
                ViewHolderType1 holder1;
 
                // A null convertView means no recycled row is available, so the layout is inflated
                // and its children are looked up once.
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
                    // Recycled rows were built by this same branch, so the tag holds a
                    // ViewHolderType1.
                    holder1 = (ViewHolderType1) vi.getTag();
                }
 
                
                holder1.itemTitle.setText(item.topic);
                
                // The drawable is looked up by name at runtime, e.g. topicId 3 resolves "topic3"
                // in the app's package; getIdentifier returns 0 when no drawable by that name
                // exists.
                holder1.lockIcon.setImageResource(vi.getResources().getIdentifier("topic"+item.topicId, "drawable", context.getPackageName()));
            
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

            holder2.itemTitle.setText(item.topic);
            // Uses the same name-based lookup as the lock icon in template 0, but shows the result
            // in the item image.
            holder2.itemImg.setImageResource(vi.getResources().getIdentifier("topic"+item.topicId, "drawable", context.getPackageName()));
            
            
            return vi;
        }
        
        }
        // Reached only for a template value other than 0 or 1, and no row is built then.
        return null;
	}

	/**
	 * Maps an Html image source to a drawable: one fixed source name yields the chef drawable
	 * sized to its intrinsic bounds, and any other name yields null.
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
