/*
 * Callback that reports which view and list position an adapter click came from.
 */
package lorbera.driveme.Interface;

import android.view.View;

public interface AdapterClickListener {
    public void onAdapterClick(View view,int position);
}
