/*
 * Shows a list of strings, one per row, where each row is a SiteMapItemView that wraps the
 * platform's select_dialog_item layout. getView builds a row only when no recycled one is passed
 * in; otherwise it reuses the row and changes only its text.
 */
package kr.co.obsavan.mobilecall.ui.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SingleLineListAdapter extends ArrayAdapter<String> {

	private Context mContext;
	private ArrayList<String> mList;
	public SingleLineListAdapter(Context context, List<String> objects) {
		super(context, 0, objects);
		
		mContext = context;
		mList = (ArrayList<String>) objects;
	}

     @Override
     public View getView(int position, View convertView, ViewGroup parent) {
     	SiteMapItemView itemView;
     	 // A recycled row is cast straight back to SiteMapItemView, so any convertView handed in
     	 // must have been made by this adapter. Only new rows pay the inflation cost.
     	 if(convertView == null){
         	itemView = new SiteMapItemView(mContext);
         } else {
         	itemView = (SiteMapItemView) convertView;
         }
     	 
     	 String text = mList.get(position);
     	 itemView.setItemText(text);
     	 
     	return itemView; 
     }
     
     public class SiteMapItemView extends LinearLayout {

    private View childView;  
    TextView itmeText;
    
		public SiteMapItemView(Context context) {
			super(context);
		
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			childView = inflater.inflate(android.R.layout.select_dialog_item, null); 
			
	        LayoutParams layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT);
	        addView(childView, layoutParam);
	        // findViewById searches this layout's children, so it finds text1 inside the
	        // select_dialog_item added just above. It must therefore run after addView.
	        itmeText = (TextView) findViewById(android.R.id.text1);
		}
		
		public void setItemText(String text) {
			itmeText.setText(text);
		}
		     	
     }
	
}
