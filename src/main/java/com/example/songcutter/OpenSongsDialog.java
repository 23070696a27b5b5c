/*
 * Builds a dialog that lists every audio item the media store flags as music on external storage,
 * each shown as "artist-title". The user highlights one row, and OK passes that row's file path
 * and label to a registered listener. getAllSongs fills two parallel lists in the same loop:
 * labels for the adapter and File objects in fileList, so row i maps to fileList index i.
 * selectedIndex is shared by the row click listener, the adapter's highlighting and the OK
 * handler. show() re-queries and rebuilds the list on each call before displaying it.
 */
package com.example.songcutter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rennotec.songcutter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OpenSongsDialog extends AlertDialog.Builder{

	
	public interface OpenDialogListener{
		public void OnSelectedSong(String FilePath , String Title);
	}
	
	private ListView listView;
	private Context context;
	/**
	 * A value of -1 means no row is selected, and the OK handler then does nothing.
	 */
	private int selectedIndex = -1; 
	private OpenDialogListener listener;
	/**
	 * Built in the same order as the adapter's labels, so an index into the list is also an index
	 * here; each getAllSongs call replaces it.
	 */
	private List<File> fileList;
	
	public OpenSongsDialog(Context context) {
		super(context);
		this.context = context;
		createMainLayout(context);
		listView = createListView(context);
		listView.setAdapter(new SongsAdapter(context, getAllSongs()));
		setView(listView);  
		setNegativeButton(R.string.cancel_string,null);		
		setPositiveButton(R.string.ok_string, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				// selectedIndex must index both the adapter and fileList from the same query;
				// selecting row 2 passes fileList.get(2)'s path and that row's "artist-title"
				// text.
				if(selectedIndex>-1 && listener!=null)
					listener.OnSelectedSong(fileList.get(selectedIndex).getPath(), listView.getItemAtPosition(selectedIndex).toString());
			}
		});
	}
	private LinearLayout createMainLayout(Context context){
		LinearLayout main = new LinearLayout(context);
		main.setOrientation(LinearLayout.VERTICAL);
		main.setMinimumHeight(750);
		return main;
	}
	
	/**
	 * Returns this so the call can be chained with other Builder calls before show().
	 */
	public OpenSongsDialog setOpenDialogListener(OpenDialogListener listener){
		this.listener = listener;
		return this;
	}
	
	public List<String> getAllSongs() {
	    // Keeps only rows whose IS_MUSIC value is nonzero.
	    String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
	 
	    String[] projection = {
	            MediaStore.Audio.Media._ID,
	            MediaStore.Audio.Media.ARTIST,
	            MediaStore.Audio.Media.TITLE,
	            MediaStore.Audio.Media.DATA,
	            MediaStore.Audio.Media.DISPLAY_NAME,
	            MediaStore.Audio.Media.DURATION
	    };
	 
	    Cursor c = context.getContentResolver().query(
	            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
	            projection, selection, null, null);
	 
	    
	    List<String> songs = new ArrayList<String>();
	    fileList = new ArrayList<File>();
	    
	    // Column indexes follow the projection order: 1 is artist, 2 is title and 3 is the file
	    // path; artist "A" with title "B" gives the label "A-B".
	    while (c.moveToNext()) {
	        String artist = c.getString(1);
	        String title = c.getString(2);
	        
	        songs.add(artist+"-"+title);
	        File file = new File(c.getString(3));
	        fileList.add(file);
	    }
	    c.close();
	 
	    for(String song:songs)
	    Log.d("songs", song);
	    
	    return songs;
	}
	
	private ListView createListView(Context context){
		ListView listView = new ListView(context);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SongsAdapter adapter = (SongsAdapter)parent.getAdapter();
				
				// a second tap on the selected row clears the selection
				if(position!=selectedIndex)
					selectedIndex = position;
				else
					selectedIndex = -1;
				// Redraws the visible rows so the old highlight is cleared and the new one is
				// painted.
				adapter.notifyDataSetChanged();
			}
		});
		return listView;
	}
	
	@Override
	public AlertDialog show() {
		createMainLayout(context);
		listView = createListView(context);
		// A fresh query here keeps the shown rows and fileList in step right before the dialog
		// appears.
		listView.setAdapter(new SongsAdapter(context, getAllSongs()));
		setView(listView);  
		setNegativeButton("cancel",null);
		
		setPositiveButton("ok", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				if(selectedIndex>-1 && listener!=null)
					listener.OnSelectedSong(fileList.get(selectedIndex).getPath(), listView.getItemAtPosition(selectedIndex).toString());
			}
		});
		return super.show();
	}
	
	private class SongsAdapter extends ArrayAdapter<String>{

		public SongsAdapter(Context context, List<String> objects) {
			super(context, android.R.layout.simple_list_item_1, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView lbl = (TextView)super.getView(position, convertView, parent);
			String item = getItem(position);
			lbl.setText(item);
			
			// Both branches set the background because a recycled convertView may still carry
			// another row's highlight.
			if(selectedIndex == position)
				lbl.setBackgroundColor(getContext().getResources().getColor(android.R.color.holo_blue_dark));
			else
				lbl.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
			return lbl;
		}
	}

}
