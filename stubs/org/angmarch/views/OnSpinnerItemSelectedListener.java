// Stand-in for NiceSpinner's item listener (org.angmarch.views, not served here).
package org.angmarch.views;

import android.view.View;

public interface OnSpinnerItemSelectedListener {
    void onItemSelected(NiceSpinner parent, View view, int position, long id);
}
