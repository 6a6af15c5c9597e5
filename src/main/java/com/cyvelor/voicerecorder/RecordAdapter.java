/*
 * Lists the plain files found directly in the record directory chosen by Utilities.getSaveFileDir
 * and shows each one as a row with only its file name. The list is sorted in descending,
 * locale-aware order. openItem starts RecordDetailActivity and passes the full path under the
 * extra "path". notifyDataSetChanged rescans the directory before notifying, so calling it is
 * enough to refresh. release drops the inflater and empties the list.
 */
package com.cyvelor.voicerecorder;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvelor.common.skins.SkinSettings;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class RecordAdapter extends BaseAdapter
{
	/**
	 * Absolute paths of the listed files, rebuilt by updateData. Adapter positions index straight
	 * into this list.
	 */
	List<String> mFilePaths = new ArrayList<String>();
	Context mContext;
	private LayoutInflater mInflater;
	
	public RecordAdapter( Context ctx )
	{
		mContext = ctx;
		mInflater = LayoutInflater.from( ctx );
		// Scans the directory at construction, so getCount is correct before the first notify.
		updateData();
	}
	public void openItem( int position )
	{
		// Out-of-range positions are ignored and start nothing.
		if ( position < 0 || position >= mFilePaths.size() )
			return;
		String path = mFilePaths.get(position);
		Intent i = new Intent( mContext, RecordDetailActivity.class );
		i.putExtra( "path", path );
		mContext.startActivity( i );
	}
	public void updateData()
	{
		mFilePaths.clear();
		
		final String path = Utilities.getSaveFileDir(mContext);
		
        File file = new File( path );
        // listFiles returns null when the path cannot be listed, and the list then stays empty.
        File[] subFiles = file.listFiles();
        if ( subFiles != null )
        {
	        for ( File f : subFiles )
	        {
	        	if ( f.isFile() )
	        	{
	        		String ap = f.getAbsolutePath();
	        		mFilePaths.add( ap );
	        	}
	        }
        }
        
        Collections.sort(mFilePaths, new LocalStringComparer() );
	}
	
	@Override
	public int getCount()
	{
		return mFilePaths.size();
	}
	@Override
	public Object getItem(int position)
	{
		if ( position < 0 || position >= mFilePaths.size() )
			return null;
		return mFilePaths.get(position);
	}
	@Override
	public long getItemId(int position)
	{
		// The ID is the position, so IDs move when a rescan changes the order.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if ( position < 0 || position >= mFilePaths.size() )
			return null;
		
		String url = mFilePaths.get(position);
		// Shows only the part after the last '/', e.g. ".../SuperVoiceRecorder/a.amr" becomes
		// "a.amr". A path with no '/' gives -1 + 1 = 0, so the whole string is shown.
		int separatorPos = url.lastIndexOf('/');
		String name = url.substring( separatorPos + 1 );
		
		TextView textView;
		
        if (null == convertView)
        {
        	// The inflated row stores its TextView as the tag, so a recycled row skips
        	// findViewById.
        	convertView = mInflater.inflate( R.layout.record_item, null );
        	textView = (TextView)convertView.findViewById(R.id.record_name);
        	convertView.setTag(textView);
        }
        else
        {
        	textView = (TextView)convertView.getTag();
        }
		
		textView.setText( name );
		
        // The colour is set on every bind, including for recycled rows.
        textView.setTextColor( SkinSettings.getListTextColor(mContext, SkinSettings.SKIN_WOOD) );
        
        return convertView;
	}
	
	public void release()
	{
		mInflater = null;
		mFilePaths.clear();
	}
    private class LocalStringComparer implements Comparator<String> {
        public int compare(String lhs, String rhs) {
            // descending, locale-aware order
            if (lhs == null || rhs == null)
                return 0;
            Collator c = Collator.getInstance(Locale.getDefault());
            // The collator result is negated to reverse the order, e.g. "b" sorts before "a".
            return -c.compare(lhs, rhs);
        }
    }
    @Override
    public void notifyDataSetChanged()
    {
    	// The rescan runs before super, so observers that re-query see the new list.
    	updateData();
    	super.notifyDataSetChanged();
    }
}
