/*
 * Framework fragment that shows one layout: the guide layout, unless setPagerId picks another
 * before the view is created.
 */
package com.rendara.home;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvarex.hdmi.mhl.R;

public class MyFragment extends Fragment {  
  
    private int pagerId = R.layout.bt_set_guide_fragment;  
      
    public void setPagerId(int id) {  
        this.pagerId = id;  
    }  
      
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) {  
        // Inflated without a parent, so the layout's root params are not resolved against the
        // container.
        View view = inflater.inflate(pagerId, null);  
        return view;  
    }  
      
}
