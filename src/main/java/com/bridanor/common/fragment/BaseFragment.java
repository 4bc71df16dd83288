/*
 * Base support Fragment that fixes the setup order for subclasses and tracks their AsyncTasks.
 * onCreate caches the host activity, an inflater, the resources, the package name and one reusable
 * Toast. onCreateView then reads the arguments, asks the subclass for its root view, and lets the
 * subclass wire listeners on that view. Tasks registered with addAsyncTask are cancelled with
 * interruption and dropped when the view is destroyed.
 */
package com.bridanor.common.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bridanor.common.custom.Page;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment {
	
	protected String FRAGMENT_TAG ;
	protected String adTag = null;
	protected Page page = new Page();
	
	protected Activity activity  ;
	protected Bundle  args   ;
	
	protected List<AsyncTask<?,?,?>> asynTaskList  ;
	
	protected Toast  toast ; 
    protected LayoutInflater  inflater;  
	private Resources resources ;
	private String  packagename ;
	
    /**
     * The list is created on first use, so it stays null in fragments that never register a task.
     */
    protected void  addAsyncTask(AsyncTask<?,?,?> asyncTask){
    	if (asynTaskList == null){
    		asynTaskList = new ArrayList<AsyncTask<?,?,?>>();
    	}
    	asynTaskList.add(asyncTask);
    }
    
    protected void  clearAsyncTask(){
    	if (asynTaskList!= null){
    		int size = asynTaskList.size();
    		for(int i=0;i<size;i++){
    			// Passing true interrupts a task already in doInBackground; tasks that already
    			// finished are unaffected.
    			asynTaskList.get(i).cancel(true);
    		}
    		asynTaskList.clear();
    	}
    }
    
    protected  void  initData(){
    	args =  this.getArguments();
    }
    
    protected  abstract View  initViews(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState);
    protected  abstract void  initWidgetActions(View rootView);
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// super.getClass() still returns the runtime class, so the tag is the concrete subclass
		// name.
		FRAGMENT_TAG = super.getClass().getSimpleName();
		
		inflater = LayoutInflater.from(activity);	
		resources = activity.getResources();
		packagename =activity.getPackageName();
		// One Toast is reused, so repeated showMessage calls replace its text instead of queueing
		// new toasts.
		toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT); 
	} 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		 // Arguments are read before initViews, so subclasses can use args while building their
		 // views.
		 initData();	
		 View  rootView = initViews(inflater,container,savedInstanceState);
		 initWidgetActions(rootView);
		 return rootView ;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 清空异步任务
		clearAsyncTask();
		
		if (this.adTag == null) {
		}
	}
	
	
	public void showMessage(String message){
		toast.setText(message);
		toast.show();
	}
	
    public  int  getLayoutId(String layoutName) {
    	// Returns 0 when no layout with that name exists in this package.
    	return resources.getIdentifier(layoutName, "layout", packagename);
    }
	
}
