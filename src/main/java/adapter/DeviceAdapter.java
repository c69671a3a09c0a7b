/*
 * Adapts a list of ClingDevice entries to rows of the platform's one-line list layout. Each row's
 * text is replaced with the wrapped device's friendly name.
 */
package adapter;

import device.ClingDevice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows of the device list, each showing the device's friendly name.
 */
public class DeviceAdapter extends ArrayAdapter<ClingDevice> {
    public DeviceAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses the row, and simple_list_item_1 is a lone TextView,
        // so this cast holds.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getDevice().getDetails().getFriendlyName());
        return view;
    }
}
