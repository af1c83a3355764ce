/*
 * Holds one lazily created registry mapping a class's full name to a single object, with views
 * kept in a separate table; Manager registers through set(Object) and is fetched back with
 * get(Class).
 */
package baseapp.gphone.main;

import baseapp.gphone.main.view.IBaseView;

import java.util.Hashtable;

public class SingletonMap<T> {
	
	private static SingletonMap instance;
	
	private Hashtable<String, Object> map;
	
	private Hashtable<String, IBaseView> viewMap;
	
	private SingletonMap() {
		
	}
	
	public static SingletonMap getInstance() {
		if(instance == null) {
			instance = new SingletonMap();
			instance.map = new Hashtable<String, Object>();
			instance.viewMap = new Hashtable<String, IBaseView>();
		}
		return instance;
	}
	
	
	public void set(Class cls, Object obj) {
		map.put(cls.getName(), obj);
	}
	
	public void set(Class cls, IBaseView view) {
		viewMap.put(cls.getName(), view);
	}
	
	public void set(Object obj) {
		// Only the object's direct superclass is checked, so deeper subclasses of IBaseView go
		// into the general map.
		if(obj.getClass().getSuperclass().equals(IBaseView.class)) {
			viewMap.put(obj.getClass().getName(), (IBaseView)obj);
		}
		else {
			map.put(obj.getClass().getName(), obj);
		}

	}
	
	public T get(Class cls) {
		return (T) map.get(cls.getName());
	}
	
	public IBaseView getView(Class cls) {
		return viewMap.get(cls.getName());
	}
	
	public void removeAll() {
		map.clear();
		viewMap.clear();
	}
}
