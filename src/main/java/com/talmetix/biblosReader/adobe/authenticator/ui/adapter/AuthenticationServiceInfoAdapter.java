/*
 * Shows the sign-in methods of one authentication service as list rows for a StaticAdapter-based
 * view. The count and the items come straight from the service info's sign-in method list, so a
 * normal instance needs a non-null service info and context. Each row view is inflated once, its
 * name field is cached in a holder stored as the view tag, and recycled views reuse that holder.
 * Selection and removal are accepted but do nothing.
 */
package com.talmetix.biblosReader.adobe.authenticator.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetix.android.adobe.shared.authentication.AuthenticationServiceInfo;
import com.talmetix.biblosReader.R;

import pl.selnorix.staticScroll.StaticAdapter;

public class AuthenticationServiceInfoAdapter extends StaticAdapter {
	/**
	 * Built with the no-argument constructor, so its service info and context are null. Overriding
	 * getCount to return 0 stops the inherited getCount from reading the null service info.
	 */
	public static final AuthenticationServiceInfoAdapter EMPTY_ADAPTER = new AuthenticationServiceInfoAdapter() {
		@Override
		public int getCount() {
			return 0;
		}
	};
	private AuthenticationServiceInfo serviceInfo;
    private Context context;

	private AuthenticationServiceInfoAdapter() {

	}

	public AuthenticationServiceInfoAdapter(Context context, AuthenticationServiceInfo serviceInfo) {
        this.context = context;
		this.serviceInfo = serviceInfo;
	}

	@Override
	public int getCount() {
		return serviceInfo.getSignInMethods().size();
	}

	@Override
	public AuthenticationServiceInfo.SignInMethod getItem(int position) {
		// Each element is cast to SignInMethod, and a position outside the list makes the list's
		// get throw.
		return (AuthenticationServiceInfo.SignInMethod) serviceInfo.getSignInMethods().get(position);
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means no recycled view exists, so the row is inflated into parent
		// without being attached and given a fresh holder. A recycled view already carries its
		// holder in the tag.
		if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.authentication_service_info_adapter_item, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		}
		AuthenticationServiceInfo.SignInMethod item = getItem(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.name.setText(item.getName());
		return convertView;
	}

    @Override
	public void setSelected(int position) {
	}

    @Override
	public void removeItemAtPosition(int position) {
	}

	class ViewHolder {
        TextView name;
	}
}
