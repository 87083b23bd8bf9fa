/*
 * Backs a DragSortListView of Room rows, showing each room's name with either a drag icon or, for
 * the one selected row, a delete icon. The caller's list is used directly, so remove, insert and
 * the delete icon change it in place and then refresh the view. insert only adds the room at to,
 * and its selection logic treats the move as a removal at from followed by an insertion at to.
 * Tapping a row broadcasts flag "editAreaName" and long-pressing broadcasts "deleteAreaName", each
 * with the room's id and name, on action "com.example.communication.RECEIVER".
 */
package com.example.homeiot.settings;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.iot.onenet.db.domain.Room;
import com.example.homeiot.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

public class ProductListAdapter extends BaseAdapter  {
	private List<Room> rooms;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * -1 means no row is selected; the selected row swaps its drag icon for the delete icon.
	 */
	private int mSelectPosition = -1;
	private ViewHolder mHolder;
	private static final String TAG = "ProductListAdapter1";
	/**
	 * Reference to this adapter so the inner RemoveItemClickListener can call
	 * notifyDataSetChanged.
	 */
	private ProductListAdapter mProductListAdapter1;
	private DragSortListView mDslvProductList;
	public ProductListAdapter(List<Room> rooms, Context context, DragSortListView mDslvProductList) {
		this.rooms = rooms;
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mProductListAdapter1 = this;
		this.mDslvProductList = mDslvProductList;
	}

	@Override
	public int getCount() {
		return rooms == null ? 0 : rooms.size();
	}

	@Override
	public Object getItem(int position) {
		return rooms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * A single Intent is reused for every broadcast, and each click overwrites its flag, roomId
	 * and roomName extras before sending.
	 */
	private Intent intent1 = new Intent("com.example.communication.RECEIVER");

	public int getmSelectPosition() {
		return mSelectPosition;
	}

	public void setmSelectPosition(int mSelectPosition) {
		this.mSelectPosition = mSelectPosition;
	}

	public void remove(Room room){
		synchronized(this){
			rooms.remove(room);}
		notifyDataSetChanged();
	}

	public void insert(Room room, int from, int to){
		synchronized(this) {
			Log.i(TAG, "from=" +from+ "      to =" +to);

			// 拖动跨过选中项时调整选中位置
			if (mSelectPosition != -1
					&& (from >= mSelectPosition || to >= mSelectPosition)
					&& (from <= mSelectPosition || to <= mSelectPosition)) {
				// The outer test passes only when the selection lies between from and to
				// inclusive; moves entirely above or below it leave it unchanged. Example:
				// selection 3, drag from 1 to 5, so removing row 1 shifts the selected room up to
				// 2.
				if (from < mSelectPosition && to > mSelectPosition){
					mSelectPosition--;}
				else if (from > mSelectPosition && to < mSelectPosition){
					mSelectPosition++;}
				else if ((from == mSelectPosition && from > to)|| (from == mSelectPosition && from < to)) {
					mSelectPosition = to;}
				else if (from < mSelectPosition && to == mSelectPosition) {
					mSelectPosition--;}
				else if (from > mSelectPosition && to == mSelectPosition){
					mSelectPosition++;}
			}
			// rooms.add throws IndexOutOfBoundsException when to is greater than the current size.
			rooms.add(to, room);
		}
		notifyDataSetChanged();
	}

	public String getRoomId(int from){

		// Throws IndexOutOfBoundsException when from is outside the list.
		String roomId = rooms.get(from).getRoomId();
		return roomId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.list_item_product_list_1, null);
			// The holder is kept as the view's tag, so a recycled convertView skips the
			// findViewById lookups.
			mHolder = new ViewHolder();
			mHolder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
			mHolder.tvPurductName = (TextView) convertView.findViewById(R.id.tv_product_name);
			mHolder.llDragLayout = (LinearLayout) convertView.findViewById(R.id.drag_handle);
			mHolder.ivDrag = (ImageView) convertView.findViewById(R.id.iv_drag);
			mHolder.ivDeleteProduct = (ImageView) convertView.findViewById(R.id.iv_product_delete);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		final Room productInfoBean = rooms.get(position);

		if (productInfoBean != null) {
			if (mSelectPosition == position) {
				mHolder.ivDrag.setVisibility(View.GONE);
				mHolder.ivDeleteProduct.setVisibility(View.VISIBLE);
				// The listener keeps the position as it was when the row was bound.
				mHolder.ivDeleteProduct.setOnClickListener(new RemoveItemClickListener(mSelectPosition));
			} else {
				mHolder.ivDrag.setVisibility(View.VISIBLE);
				mHolder.ivDeleteProduct.setVisibility(View.GONE);
			}

			// A null or empty name clears the previous text from a recycled view.
			if (productInfoBean.getRoomName() != null
					&& !"".equals(productInfoBean.getRoomName())) {
				mHolder.tvPurductName.setText(productInfoBean.getRoomName());
			} else {
				mHolder.tvPurductName.setText("");
			}
		}
		// Listeners are set again on every bind, so a recycled view reports the room it now shows
		// and not the one it showed before.
		mHolder.ll_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				intent1.putExtra("flag","editAreaName");
				intent1.putExtra("roomId", productInfoBean.getRoomId());
				intent1.putExtra("roomName", productInfoBean.getRoomName());
				mContext.sendBroadcast(intent1);
			}
		});

		mHolder.ll_item.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				intent1.putExtra("flag","deleteAreaName");
				intent1.putExtra("roomId", productInfoBean.getRoomId());
				intent1.putExtra("roomName", productInfoBean.getRoomName());
				mContext.sendBroadcast(intent1);
				// Returning true consumes the long press, so the click listener does not also
				// fire.
				return true;
			}
		});


		return convertView;
	}

	class ViewHolder {
		LinearLayout ll_item;
		LinearLayout llDragLayout;
		ImageView ivDrag;
		TextView tvPurductName;
		ImageView ivDeleteProduct;
	}

	class RemoveItemClickListener implements View.OnClickListener {

		private int position;
		public RemoveItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			// Removes by index through List.remove(int), unlike remove(Room), which removes by
			// object; the selection is then cleared so no row shows the delete icon.
			rooms.remove(position);
			mProductListAdapter1.notifyDataSetChanged();
			mSelectPosition = -1;
		}
	}


}
