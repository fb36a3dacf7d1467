/*
 * List adapter for driver reviews. Each row shows the rating, comment text and the date part of
 * the insert time of one EvaluateInfo from the list given to the constructor. Rows are recycled
 * through a ReviewViewHolder stored as the view tag, so findViewById runs only when a row is first
 * inflated.
 */
package cn.obbetor.android.client.module.order.ui.driver;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.beans.EvaluateInfo;

import java.util.List;
import java.util.regex.Pattern;

public class ReviewListAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    /**
     * The list is kept by reference; changes to it show once the adapter is notified.
     */
    private List<EvaluateInfo> evaluations;

    public ReviewListAdapter(Context context, List<EvaluateInfo> evaluations) {
        this.inflater = LayoutInflater.from(context);
        this.evaluations = evaluations;
    }


    @Override
    public int getCount() {
        return evaluations.size();
    }

    @Override
    public Object getItem(int position) {
        return evaluations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ReviewViewHolder holder = null;
    	if (convertView == null) {
        	convertView = inflater.inflate(R.layout.review_list_item, null);
        	
        	holder = new ReviewViewHolder();
        	holder.ratingBar = (RatingBar)convertView.findViewById(R.id.driver_rating);
        	holder.contentText = (TextView)convertView.findViewById(R.id.text_review_content);
        	holder.dateText = (TextView)convertView.findViewById(R.id.text_review_date);
        	convertView.setTag(holder);
        } else {
        	holder = (ReviewViewHolder)convertView.getTag();
        }
    	
    	// The level text must be a number; Float.parseFloat throws otherwise and nothing here
    	// catches it.
    	holder.ratingBar.setRating(Float.parseFloat(evaluations.get(position).getLevel()));
        String temp = evaluations.get(position).getComments();
        // Tabs and line breaks are removed so the comment reads as one line; a null comment
        // is shown as empty.
        String content = temp == null ? "" : Pattern.compile("\t|\r|\n").matcher(temp).replaceAll("");
        holder.contentText.setText(content);
        
        String date = evaluations.get(position).getInsert_time();
        if (!TextUtils.isEmpty(date)) {
        	// Only the part before the first space is kept, so a value holding a day and a time
        	// shows just the day; a value without a space is shown whole.
        	int cutIndex = date.trim().indexOf(" ");
            if (cutIndex > 0) {
                date = date.substring(0, cutIndex);
            }
        }
        holder.dateText.setText(date);

        return convertView;
    }
    
    /**
     * 评论的ViewHolder
     */
    private static class ReviewViewHolder {
    	RatingBar ratingBar;
    	TextView contentText;
    	TextView dateText;
    }
}
