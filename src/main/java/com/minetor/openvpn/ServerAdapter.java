/*
 * Shows an array of SurfsafeServer items as rows of rowlayout, with the server text and location
 * text in each row. The adapter keeps its own reference to the array and reads items straight from
 * it by position. getView reuses recycled rows and stores their two TextViews in a ViewHolder tag,
 * so findViewById runs only when a row is first inflated.
 */
package com.minetor.openvpn;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.spongycastle.util.SurfsafeServer;

public class ServerAdapter extends ArrayAdapter<SurfsafeServer>{

	private final Activity context;
	private final SurfsafeServer[] servers;
	
	public ServerAdapter(Activity ct, SurfsafeServer[] servers) {
		super(ct, R.layout.rowlayout, servers);		
		this.context = ct;
		this.servers = servers;
	}

	@Override
	public SurfsafeServer getItem(int position){
	   // Indexes the stored array directly; a position outside it throws
	   // ArrayIndexOutOfBoundsException.
	   return servers[position];
	}
	
	private static class ViewHolder {
	      public TextView text;
	      public TextView loc;
	  }
	
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	      View rowView = convertView;
	      // A new row is inflated only when there is no recycled view; recycled rows already carry
	      // their ViewHolder.
	      if (rowView == null) {
	          LayoutInflater inflater = context.getLayoutInflater();
	          rowView = inflater.inflate(R.layout.rowlayout, null);
	          // configure view holder
	          ViewHolder viewHolder = new ViewHolder();
	          viewHolder.text = (TextView) rowView.findViewById(R.id.server);
	          viewHolder.loc = (TextView) rowView.findViewById(R.id.location);
	          // The holder is attached as the tag so the lookup below works for both new and
	          // recycled rows.
	          rowView.setTag(viewHolder);
	      }

	      // fill data
	      ViewHolder holder = (ViewHolder) rowView.getTag();
	      SurfsafeServer tmp = servers[position];
	      holder.text.setText(tmp.getServer());
	      holder.loc.setText(tmp.getLocation());

	      return rowView;
	  }

}
