package core.base;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The core: keeps the registered module and window classes in the order registered, and the one
 * instance made of each.
 */
public class CoreImp
{
	private List<Class> _moduleClasses = new ArrayList<>();
	private List<Class> _wndClasses = new ArrayList<>();
	private Map<String, Module> _modules = new LinkedHashMap<>();
	private Map<String, CoreWnd> _wnds = new LinkedHashMap<>();
	private boolean _trace = false;

	public void setTrace(boolean trace) {
		_trace = trace;
	}

	private void trace(String message) {
		if (_trace)
			System.out.println("CoreImp: " + message);
	}

	public void addModuleClass(Class classObject) {
		trace("registered module class " + classObject.getName());
		_moduleClasses.add(classObject);
	}

	public void addCoreWndClass(Class classObject) {
		trace("registered window class " + classObject.getName());
		_wndClasses.add(classObject);
	}

	/**
	 * Creates one instance of each registered window class and shows it.
	 */
	public void finalizeWndClassRegistration() {
		for (Class wndClass : _wndClasses) {
			try {
				CoreWnd wnd = (CoreWnd)wndClass.getDeclaredConstructor().newInstance();
				_wnds.put(wndClass.getName(), wnd);
				trace("created window " + wndClass.getName());
				wnd.setVisible(true);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("CoreImp::finalizeWndClassRegistration: could not create " + wndClass.getName(), e);
			}
		}
	}

	/**
	 * Creates each registered module and calls its init; an exception goes to the caller.
	 */
	public void instantiateModules() throws Exception {
		for (Class moduleClass : _moduleClasses) {
			Module module = (Module)moduleClass.getDeclaredConstructor().newInstance();
			_modules.put(moduleClass.getName(), module);
			trace("created module " + moduleClass.getName());
			module.init(this);
		}
	}

	public Module getModule(String className) {
		return _modules.get(className);
	}

	public CoreWnd getWnd(String className) {
		return _wnds.get(className);
	}

	/**
	 * Disposes the windows made by the core.
	 */
	public void terminate() {
		for (CoreWnd wnd : _wnds.values())
			wnd.dispose();
	}
}
