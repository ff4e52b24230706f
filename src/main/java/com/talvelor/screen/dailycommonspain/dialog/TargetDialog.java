/*
 * Lets the user pick one sentence from four sections and jump to it in MainActivity. The
 * constructor wraps each supplied list in a WordAdapter that decrypts entries for display.
 * initTargets must then be called before showing, since it inflates the layout, attaches those
 * adapters and wires the header, item and button listeners. Header taps keep exactly one section
 * open and selected, and item taps record the position in the shared selectedIndex. OK turns that
 * position plus the sizes of the earlier sections into one overall index and hands it to
 * MainActivity through static fields before starting it.
 */
package com.talvelor.screen.dailycommonspain.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvelor.screen.dailycommonspain.R;
import com.talvelor.screen.dailycommonspain.activity.MainActivity;
import com.talvelor.screen.dailycommonspain.common.AesStringDecryptor;

import java.util.ArrayList;

public class TargetDialog extends Dialog implements View.OnClickListener {
	private Context context = null;
	private TextView okButton = null;
	private ImageView cancelButton = null;
	
	/**
	 * Tappable headers of the four sections; each one's select image marks whether its section is
	 * the open one.
	 */
	private RelativeLayout target1Layout = null;
	private RelativeLayout target2Layout = null;
	private RelativeLayout target3Layout = null;
	private RelativeLayout target4Layout = null;
	
	private ImageView select1Image = null;
	private ImageView select2Image = null;
	private ImageView select3Image = null;
	private ImageView select4Image = null;
	
	/**
	 * Only the list of the selected section is VISIBLE; the others are GONE.
	 */
	private ListView list1 = null;
	private ListView list2 = null;
	private ListView list3 = null;
	private ListView list4 = null;
	
	/**
	 * Lists 1 to 3 are kept because OK needs their sizes as offsets; list 4 only feeds adapter4.
	 */
	private ArrayList<String> wordList1 = new ArrayList<String>();
	private ArrayList<String> wordList2 = new ArrayList<String>();
	private ArrayList<String> wordList3 = new ArrayList<String>();
	
	private WordAdapter adapter1 = null;
	private WordAdapter adapter2 = null;
	private WordAdapter adapter3 = null;
	private WordAdapter adapter4 = null;
	
	/**
	 * A single index shared by all four lists. It holds the position last clicked in the open
	 * section, and opening another section sets it back to that section's first sentence.
	 */
	private int selectedIndex = 0;
	
	/**
	 * Caches a row's views and is stored as the row's tag.
	 */
	public class ViewHolder{
		public RelativeLayout container;
		public ImageView image;		
		public TextView text;		
	}
	
	/**
	 * Serves one section's encrypted strings to a ListView, showing each one decrypted and marking
	 * the row whose position equals the dialog-wide selectedIndex.
	 */
	public class WordAdapter extends BaseAdapter{
		private ArrayList<String> items = new ArrayList<String>();
		private LayoutInflater inflater;
	
		public WordAdapter(Context context, ArrayList<String> items) {
			// Keeps a reference to the caller's list, so later changes to it show up after
			// notifyDataSetChanged.
			this.items = items;
			inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {		
			return items.size();
		}

		@Override
		public Object getItem(int position) {			
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {			
			return position;
		}
	
		/**
		 * A newly inflated row gets its text from AesStringDecryptor.decrypt. Its check image is
		 * VISIBLE only at selectedIndex and INVISIBLE elsewhere, which keeps its layout space. If
		 * any step throws, the stack trace is printed and the partly filled row is still returned.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = new ViewHolder();
			AesStringDecryptor decryptor = new AesStringDecryptor();
			
			if(convertView != null && convertView.getTag().equals(R.layout.row_word_list)){
				viewHolder = (ViewHolder)convertView.getTag();
			}else{
				convertView = inflater.inflate(R.layout.row_word_list, null);
				try{
					viewHolder.container = (RelativeLayout)convertView.findViewById(R.id.container_layout);
					viewHolder.text = (TextView)convertView.findViewById(R.id.wordText);
					viewHolder.image = (ImageView)convertView.findViewById(R.id.btn_check);
				
					viewHolder.text.setText(decryptor.decrypt(items.get(position)));
					
					if(selectedIndex == position){
						viewHolder.image.setVisibility(View.VISIBLE);
					}else{
						viewHolder.image.setVisibility(View.INVISIBLE);
					}
					convertView.setTag(viewHolder);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			return convertView;
		}		
	}
	
	/**
	 * Builds the four adapters right away, before any view exists; initTargets attaches them.
	 */
	public TargetDialog(Context context,ArrayList<String> wordList1,ArrayList<String> wordList2,ArrayList<String> wordList3,ArrayList<String> wordList4) {		
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		
		this.context = context;
		this.wordList1 = wordList1; 
		this.wordList2 = wordList2; 
		this.wordList3 = wordList3;
		
		adapter1 = new WordAdapter(this.context,wordList1);
		adapter2 = new WordAdapter(this.context,wordList2);
		adapter3 = new WordAdapter(this.context,wordList3);
		adapter4 = new WordAdapter(this.context,wordList4);
	}

	/**
	 * OK needs a selected section; otherwise it only shows a toast. The overall index is
	 * selectedIndex plus the sizes of all earlier sections. With sections of 30, 25 and 40
	 * sentences, position 4 in section 3 gives 4 + 30 + 25 = 59, and position 4 in section 4 gives
	 * 4 + 30 + 25 + 40 = 99. pendingPageFlag and pendingPage are set before MainActivity starts,
	 * and only this path closes the dialog.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnPopupOk:
				if(!(select1Image.isSelected() || select2Image.isSelected() || select3Image.isSelected() || select4Image.isSelected())){
					Toast.makeText(this.context, "문장을 선택해 주시고 확인 버튼을 눌러주세요", Toast.LENGTH_SHORT).show();
				}else{
					if(select1Image.isSelected()){
						MainActivity.pendingPageFlag = true;
						MainActivity.pendingPage = selectedIndex;
						openMainActivity();
					}else if(select2Image.isSelected()){
						MainActivity.pendingPageFlag = true;
						MainActivity.pendingPage = selectedIndex+wordList1.size();
						openMainActivity();
					}else if(select3Image.isSelected()){
						MainActivity.pendingPageFlag = true;
						MainActivity.pendingPage = selectedIndex+wordList1.size()+wordList2.size();
						openMainActivity();
					}else{
						MainActivity.pendingPageFlag = true;
						MainActivity.pendingPage = selectedIndex+wordList1.size()+wordList2.size()+wordList3.size();
						openMainActivity();
					}
					dismiss();
				}
				break;
			case R.id.btnPopupCancel:
		  		dismiss();		  		
		  		break;			
		}
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an Activity.
	 */
	private void openMainActivity(){
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * Window attributes and flags come first, requestWindowFeature has to precede setContentView,
	 * and every findViewById depends on that layout being set. The close control here is an
	 * ImageView bound to the btnPopupCancel id.
	 */
	public void initTargets(){	  
	  WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
	  lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	  lpWindow.dimAmount = 0.7f;
	  getWindow().setAttributes(lpWindow);
	  getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	 	  
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  setContentView(R.layout.dialog_target);

	  setCancelable(true);
	  
	  okButton = (TextView)findViewById(R.id.btnPopupOk);
	  cancelButton = (ImageView)findViewById(R.id.btnPopupCancel);
	  
	  target1Layout = (RelativeLayout)findViewById(R.id.target1_layout);
	  target2Layout = (RelativeLayout)findViewById(R.id.target2_layout);
	  target3Layout = (RelativeLayout)findViewById(R.id.target3_layout);
	  target4Layout = (RelativeLayout)findViewById(R.id.target4_layout);
	
	  select1Image = (ImageView)findViewById(R.id.img_select1);
	  select2Image = (ImageView)findViewById(R.id.img_select2);
	  select3Image = (ImageView)findViewById(R.id.img_select3);
	  select4Image = (ImageView)findViewById(R.id.img_select4);
	  
	  list1 = (ListView)findViewById(R.id.listView1);
	  list2 = (ListView)findViewById(R.id.listView2);
	  // Single choice mode lets a list track one checked item, but the check image in each row is
	  // driven by selectedIndex.
	  list1.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
	  list2.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
	  
	  list3 = (ListView)findViewById(R.id.listView3);
	  list4 = (ListView)findViewById(R.id.listView4);
	  list3.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
	  list4.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
	
	  list1.setAdapter(adapter1);
	  list2.setAdapter(adapter2);
	  list3.setAdapter(adapter3);
	  list4.setAdapter(adapter4);
	  
	  // Each item listener stores the tapped position and redraws only its own list so the check
	  // mark moves; all four write the same shared index.
	  list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,  long id) {
				selectedIndex = position;
				adapter1.notifyDataSetChanged();
			}
	  	});
	  
	  list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,  long id) {
				selectedIndex = position;
				adapter2.notifyDataSetChanged();
			}
		});

	  list3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,  long id) {
				selectedIndex = position;
				adapter3.notifyDataSetChanged();
			}
	  	});
		  
	  list4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,  long id) {
				selectedIndex = position;
				adapter4.notifyDataSetChanged();
			}
		});
	  
	  // At the start, section 1 is open and selected and selectedIndex is still 0, so pressing OK
	  // right away targets overall index 0.
	  list1.setVisibility(View.VISIBLE);
	  list2.setVisibility(View.GONE);
	  list3.setVisibility(View.GONE);
	  list4.setVisibility(View.GONE);
	 
	  select1Image.setSelected(true);	  
	  
	  // Each header handler acts only when its section is not already selected. It deselects and
	  // hides whichever other section is open, then selects and shows its own, so exactly one
	  // section stays selected, with its first sentence chosen as section 1's is at the start.
	  // Tapping the open section does nothing.
	  target1Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!select1Image.isSelected()) {
					if(select2Image.isSelected()){
						// Inside this branch the image is selected, so the toggle always clears
						// it.
						select2Image.setSelected(!select2Image.isSelected());
						list2.setVisibility(View.GONE);
					}else if(select3Image.isSelected()){
						select3Image.setSelected(!select3Image.isSelected());
						list3.setVisibility(View.GONE);
					}else if(select4Image.isSelected()){
						select4Image.setSelected(!select4Image.isSelected());
						list4.setVisibility(View.GONE);
					}
					// The outer check guarantees this image was unselected, so the toggle selects
					// it.
					select1Image.setSelected(!select1Image.isSelected());
					list1.setVisibility(View.VISIBLE);
					// The reset matters because the index is shared: position 35 left from a
					// 40-item section would otherwise point past the end of a 25-item section when
					// OK adds the offsets.
					selectedIndex = 0;
					adapter1.notifyDataSetChanged();
				}
			}
	  });
	  
	  target2Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!select2Image.isSelected()) {
					if(select1Image.isSelected()){
						select1Image.setSelected(!select1Image.isSelected());					
						list1.setVisibility(View.GONE);
					}else if(select3Image.isSelected()){
						select3Image.setSelected(!select3Image.isSelected());
						list3.setVisibility(View.GONE);
					}else if(select4Image.isSelected()){
						select4Image.setSelected(!select4Image.isSelected());
						list4.setVisibility(View.GONE);
					}
					select2Image.setSelected(!select2Image.isSelected());
					list2.setVisibility(View.VISIBLE);
					selectedIndex = 0;
					adapter2.notifyDataSetChanged();
				}
			}
	  });
	  
	  target3Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!select3Image.isSelected()) {
					if(select1Image.isSelected()){
						select1Image.setSelected(!select1Image.isSelected());
						list1.setVisibility(View.GONE);
					}else if(select2Image.isSelected()){
						select2Image.setSelected(!select2Image.isSelected());
						list2.setVisibility(View.GONE);
					}else if(select4Image.isSelected()){
						select4Image.setSelected(!select4Image.isSelected());
						list4.setVisibility(View.GONE);
					}
					select3Image.setSelected(!select3Image.isSelected());
					list3.setVisibility(View.VISIBLE);
					selectedIndex = 0;
					adapter3.notifyDataSetChanged();
				}
			}
	  });
	  
	  target4Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!select4Image.isSelected()) {
					if (select1Image.isSelected()) {
						select1Image.setSelected(!select1Image.isSelected());
						list1.setVisibility(View.GONE);
					}else if(select2Image.isSelected()){
						select2Image.setSelected(!select2Image.isSelected());
						list2.setVisibility(View.GONE);
					}else if(select3Image.isSelected()){
						select3Image.setSelected(!select3Image.isSelected());
						list3.setVisibility(View.GONE);
					}
					select4Image.setSelected(!select4Image.isSelected());
					list4.setVisibility(View.VISIBLE);
					selectedIndex = 0;
					adapter4.notifyDataSetChanged();
				}
			}
	  });
	  
	  // OK and the close image both route to onClick, where the cancel id dismisses without
	  // touching MainActivity's fields.
	  okButton.setOnClickListener(this);
	  cancelButton.setOnClickListener(this);
	}
	
	
}
