/*
 * Wraps the activity's main linear layout as a singleton held in SingletonMap, so other code can
 * add child views, read its size, or show and hide it. The lifecycle hooks are empty.
 */
package baseapp.gphone.main.view;

import android.view.View;
import android.widget.LinearLayout;

import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;

public class MainView implements IBaseView
{
	/**
	 * view and layout point to the same element, found by id, one typed as View and one as
	 * LinearLayout.
	 */
	public View view;
	public LinearLayout layout;
	
	public static MainView getInstance()
	{
		return (MainView)SingletonMap.getInstance().get(MainView.class);
	}
	
	public static void init()
	{
		MainView instance = new MainView();
		SingletonMap.getInstance().set(instance);
	}
	
	public MainView()
	{
		view = BaseApp.getInstance().findViewById(R.id.main_view);
		layout = (LinearLayout)BaseApp.getInstance().findViewById(R.id.main_view);
	}
	
	public void addSubView(View view)
	{
		layout.addView(view);
	}
	
	/**
	 * Returns the laid-out height, which is 0 before the first layout pass; BottomTabView uses it
	 * in its width-to-height ratio.
	 */
	public int getHeight()
	{
		return view.getHeight();
	}
	
	public int getWidth()
	{
		return view.getWidth();
	}
	
	@Override
	public void viewWillShow()
	{
		
	}
	
	@Override
	public void viewWillHide()
	{
		
	}
	
	@Override
	public void onDestroy()
	{
		
	}
	
	@Override
	public void updateView()
	{
		
	}
	
	@Override
	public void show()
	{
		viewWillShow();
		view.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void hide()
	{
		viewWillHide();
		view.setVisibility(View.GONE);
	}
}
