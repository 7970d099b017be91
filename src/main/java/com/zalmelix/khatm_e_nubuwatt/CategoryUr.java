/*
 * Shows the topics of one category from the categories-ur assets, following the same flow as its
 * sibling list screen with a few differences. Lines are decoded with the "Unicode" charset and are
 * not trimmed. The font loaded from HomeUr.sFont is applied to the title and to every row's topic
 * text. Non-folder rows open TopicUr. As before, a row whose file ends in "/" opens a
 * sub-category, and sPrevious lets Back return exactly one level.
 */
package com.zalmelix.khatm_e_nubuwatt;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Vector;

public class CategoryUr extends ListActivity {
	/**
	 * Name of the category shown now; the asset read is categories-ur/<name>.txt.
	 */
	private String sCategory;
	/**
	 * Parent category while a sub-category is open, "" otherwise. Only one name is kept, so nested
	 * sub-categories lose deeper history.
	 */
	private String sPrevious = "";
	private int[] iSettings;
	/**
	 * Icon scale: 1.0 by default, 0.6 for density class 2, and 0.4 for class 0 or 1.
	 */
	private double dRatio = 1.0;
	private Vector<CustomRow> vCustomList;
	private LayoutInflater liInflator;
	
	/**
	 * Kept as a field because getView applies it to each row's topic, not only to the title.
	 */
	private Typeface tfFont;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_ur);

		Intent iIntent = getIntent();
		sCategory = iIntent.getStringExtra("Category");
                
        tfFont = Typeface.createFromAsset(getAssets(), HomeUr.sFont);
        TextView tvTitle = findViewById(R.id.tvCategory);
        tvTitle.setTypeface(tfFont);
        
        liInflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		vCustomList = new Vector<CustomRow>();
        iSettings = Common.getSettings(getBaseContext());
		// Index 3 is the display height in pixels; at 480 or below the header view is set to GONE.
		if (iSettings[3] <= 480) {
          findViewById(R.id.llHeaderView).setVisibility(LinearLayout.GONE);
		}
		// Example: a low density device (class 1) scales a 50x50 icon to 20x20.
		if (iSettings[1] <= 1) {
            dRatio = 0.4;
		} else if (iSettings[1] == 2) {
            dRatio = 0.6;
		}
		new readCategoryFile().execute();
	}

	public void openWebsite(View view) {
	  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.portal.example")));
	}
        
        public void back(View view)
        {
        }
        
        public void next(View view)
        {
        }

        @Override
	public void onBackPressed() {
          // With a parent saved, Back reloads it and clears sPrevious; otherwise it closes the
          // screen.
          if(!sPrevious.equalsIgnoreCase("")) {
                sCategory = sPrevious;
                sPrevious = "";
                new readCategoryFile().execute();
          } else {
		super.onBackPressed();
          }
	}

        @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
          super.onListItemClick(l, v, position, id);
          ListAdapter liA = getListAdapter();
          CustomRow crItem = (CustomRow) liA.getItem(position);
          // A file ending in "/" is a sub-category; all slashes are stripped to get the next asset
          // name.
          if (crItem.getFile().endsWith("/")) {
            sPrevious = sCategory;
            sCategory = crItem.getFile().replace("/","");
            new readCategoryFile().execute();
          } else {
            Intent iIntent = new Intent(getApplicationContext(), TopicUr.class);
            iIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // CLEAR_TOP clears activities above an existing TopicUr in the task.
            iIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            iIntent.putExtra("Category", sCategory);
            iIntent.putExtra("Topic", crItem.getTopic());
            iIntent.putExtra("File", crItem.getFile());
            startActivity(iIntent);
          }
        }

	/**
	 * All work, including opening the asset, happens in onPostExecute on the main thread;
	 * doInBackground only returns "".
	 */
	private class readCategoryFile extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
    		String sLine;
            String sTopic = "";
            String sIcon = "";
            String sFile = "";
            // Row -1 is the title, row 0 the icon for all rows, then topic and file lines
            // alternate starting at row 1.
            int iRow = -1;
			vCustomList.clear();
			try
			{
				InputStream INS = getAssets().open("categories-ur/"+sCategory+".txt");
				// The files must be encoded to match the charset named "Unicode"; the reader does
				// not use the platform default.
				InputStreamReader INSReader = new InputStreamReader(INS, "Unicode");
				BufferedReader BFReader = new BufferedReader(INSReader);
				// First line is the title, second the icon, then topic/file line pairs
				while ((sLine = BFReader.readLine()) != null)          
				{
                                  // Lines are used untrimmed here, so stray spaces in a file or
                                  // icon line become part of the asset path.
                                  if (iRow == -1) {
                                    TextView tvTitle = findViewById(R.id.tvCategory);
                                    tvTitle.setText(sLine);
                                  } else if(iRow == 0) {
                                    sIcon = sLine;
                                  } else if (iRow % 2 == 1) {
                                    sTopic = sLine;
                                  } else if (iRow % 2 == 0) {
                                    sFile = sLine;
                                    CustomRow crRow = new CustomRow(sTopic, sIcon, sFile);
                                    vCustomList.add(crRow);
                                  }
                                  iRow++;
				}
                                INS.close();
			} catch(IOException e) { }
			// Runs even after an IOException, leaving the rows parsed before it, possibly none.
			CustomAdapter caCustomAdapter = new CustomAdapter(CategoryUr.this, R.layout.category_list_ur, R.id.tvTopic, vCustomList);
			setListAdapter(caCustomAdapter);
		}
	}
	
	/**
	 * Binds rows to category_list_ur and sets the shared typeface on each topic.
	 */
	private class CustomAdapter extends ArrayAdapter<CustomRow> {
          Context context;
          
		  public CustomAdapter(Context context, int layoutResourceId, int textViewResourceId, List<CustomRow> objects) {
            super(context, layoutResourceId, textViewResourceId, objects);
            this.context = context;
		  }

          @Override
          public View getView(int position, View convertView, ViewGroup parent) {
            View vRow = null;
            CustomRow crItem = getItem(position);
            liInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder vhWrapper = null;
            // Reuses a recycled row and the ViewHolder stored in its tag; otherwise it inflates a
            // new row and tags it.
            if (convertView == null) {
              vRow = liInflator.inflate(R.layout.category_list_ur, null);
              vhWrapper = new ViewHolder(vRow);
              vRow.setTag(vhWrapper);
            } else {
              vRow = convertView;
              vhWrapper = (ViewHolder) vRow.getTag();
            }
            vRow.setContentDescription(crItem.sFile);
            TextView tvTopic = vhWrapper.getTopic();
            tvTopic.setText(crItem.sTopic);
            // The typeface is set on every bind because recycled rows come from the layout without
            // it.
            tvTopic.setTypeface(tfFont);
            ImageView ivIcon = vhWrapper.getIcon();
            try {
              // When icons/<sIcon>.png cannot be opened, the image view keeps what a recycled row
              // last showed.
              InputStream isIcon = getAssets().open("icons/"+crItem.sIcon+".png");
              Bitmap bBitmap = BitmapFactory.decodeStream(isIcon);
              isIcon.close();
              // Example: a 48x48 icon at 0.6 gives 28.8, truncated to 28x28.
              int iWidth = (int) (bBitmap.getWidth() * dRatio);
              int iHeight = (int) (bBitmap.getHeight() * dRatio);
              bBitmap = Bitmap.createScaledBitmap(bBitmap, iWidth, iHeight, true);
              ivIcon.setImageBitmap(bBitmap);
            } catch(IOException e) { }
            return vRow;
		  }

		/**
		 * Holds the row's child views, looked up lazily the first time each is asked for.
		 */
		private class ViewHolder {
            private View vCustomListItem;
            private TextView tvTopic = null;
            private ImageView ivIcon = null;
            
            public ViewHolder(View vRow) {
            this.vCustomListItem = vRow;
            }
            
            public TextView getTopic() {
              if (tvTopic == null) {
              tvTopic = (TextView) vCustomListItem.findViewById(R.id.tvTopic);
              }
              return tvTopic;
            }
            
            public ImageView getIcon() {
              if (ivIcon == null) {
              ivIcon = (ImageView) vCustomListItem.findViewById(R.id.ivIcon);
              }
              return ivIcon;
            }
		}
	}
	
	/**
	 * One entry: topic text, the category's icon name, and the target file or sub-category.
	 * toString gives the topic for ArrayAdapter's default text.
	 */
	private class CustomRow {
    		protected String sTopic;
            protected String sIcon;
            protected String sFile;
    		
    		protected CustomRow(String sTopic, String sIcon, String sFile) {
    			this.sTopic = sTopic;
                        this.sIcon = sIcon;
                        this.sFile = sFile;
    		}

    		@Override
    		public String toString() {
                  return sTopic;
    		}
                
    		public String getTopic() {
                  return sTopic;
    		}

    		public String getFile() {
                  return sFile;
    		}
	}
}
