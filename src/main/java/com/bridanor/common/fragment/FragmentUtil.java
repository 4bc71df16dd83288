/*
 * Wraps single-step support fragment transactions. Each helper returns silently when the activity
 * or fragment is null. Otherwise it begins a transaction on the activity's support
 * FragmentManager, applies one add, remove, show or hide, and commits.
 */
package com.bridanor.common.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtil {

	public static void addFragment(FragmentActivity activity,int contentId,Fragment fragment){
		if (activity ==null || fragment == null){
			return ;
		}
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		if (fragmentManager != null && fragment != null ){
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// No check is made for a fragment that is already added; adding it again makes the
			// FragmentManager throw.
			transaction.add(contentId, fragment);
			// commit only schedules the transaction, and it throws if the activity has already
			// saved its state.
			transaction.commit();
		}
	}
	
	public static void removeFragment(FragmentActivity activity ,Fragment fragment){
		if (activity == null || fragment == null){
			return ;
		}
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.remove(fragment);
		transaction.commit();
	}
	
	public static void  showFragment(FragmentActivity activity,Fragment fragment){
		if (activity ==null || fragment == null){
			return ;
		}
		
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		if (fragmentManager != null && fragment != null ){
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// show and hide change only visibility; the fragment stays added with its view kept.
			transaction.show(fragment);
			transaction.commit();
		}
	}
	
    public static void  hideFragment(FragmentActivity activity,Fragment fragment){
    	if (activity ==null || fragment == null){
			return ;
		}
		
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		if (fragmentManager != null && fragment != null ){
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// Hiding keeps the fragment's state, so showFragment can bring it back without
			// recreating it.
			transaction.hide(fragment);
			transaction.commit();
		}
    		
	}
	
}
