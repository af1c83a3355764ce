/*
 * Wraps the activity's base frame layout as a singleton held in SingletonMap, so other views can
 * be attached to it. init must run after the activity layout exists, because the constructor finds
 * the frame by id.
 */
package baseapp.gphone.main.view;

import android.view.View;
import android.widget.FrameLayout;

import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;

public class BaseView
{
	private FrameLayout frame;
	
	public static BaseView getInstance()
	{
		return (BaseView)SingletonMap.getInstance().get(BaseView.class);
	}
	
	public static void init()
	{
		BaseView instance = new BaseView();
		SingletonMap.getInstance().set(instance);
	}
	
	public BaseView()
	{
		frame = (FrameLayout)BaseApp.getInstance().findViewById(R.id.base_view);
	}
	
	public void addSubView(View aview)
	{
		frame.addView(aview);
	}
}
