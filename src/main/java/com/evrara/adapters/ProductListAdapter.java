/*
 * Binds each product to a row with its name and a picture that Picasso fetches from the product's
 * image string. Rows reuse a ViewHolder kept in the view's tag.
 */
package com.evrara.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrara.R;
import com.evrara.model.ProductsResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends ArrayAdapter<ProductsResponse.Product> {

	private Context context;
	private List<ProductsResponse.Product> products;
	private ViewHolder holder;

	public ProductListAdapter(Context context,List<ProductsResponse.Product> products) {
		super(context, 0, products);
		this.context = context;
		this.products = new ArrayList<>();
		// The field refers to the caller's list itself, so rows read its current contents.
		this.products = products;
	}
	static class ViewHolder{
		public TextView name;
		public ImageView image;

	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.row_product_list, null);
			holder = new ViewHolder();
			holder.name = (TextView) rowView.findViewById(R.id.txtproduct_list);
			holder.image = (ImageView) rowView.findViewById(R.id.product_image);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		holder.name.setText(products.get(position).getName());
		// Selecting the name lets it scroll when the layout gives it a marquee.
		holder.name.setSelected(true);

		// An empty image string skips the load and clears any picture left in a recycled row.
		// A null value throws and is not caught.
		if(!products.get(position).getImages().equalsIgnoreCase("")){
			Picasso.with(context).load(products.get(position).getImages()).into(holder.image);
		} else {
			// Cancelling the pending load from the row's earlier product stops that picture from
			// arriving after the view has been cleared.
			Picasso.with(context).cancelRequest(holder.image);
			holder.image.setImageDrawable(null);
		}

		return rowView;
	}
}
