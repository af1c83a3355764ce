/*
 * Wraps the frame layout with id main_view_inner_frame as a singleton held in SingletonMap, so
 * screens can be stacked into it through addSubView. init must run after the activity layout is
 * set, because the frame is found by id.
 */
package baseapp.gphone.main.view;

import android.view.View;
import android.widget.FrameLayout;

import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;

public class MainViewFrame
{
	private FrameLayout mainFrame;
	
	public static MainViewFrame getInstance()
	{
		return (MainViewFrame)SingletonMap.getInstance().get(MainViewFrame.class);
	}
	
	public static void init()
	{
		MainViewFrame instance = new MainViewFrame();
		SingletonMap.getInstance().set(instance);
	}
	
	public MainViewFrame()
	{
		mainFrame = (FrameLayout)BaseApp.getInstance().findViewById(R.id.main_view_inner_frame);
	}
	
	public void addSubView(View aview)
	{
		mainFrame.addView(aview);
	}
}
