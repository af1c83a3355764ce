package baseapp.gphone.main.net;

/**
 * A work item holding an integer code and an optional payload.
 */
public class ToDo {
	public int what;
    public Object data;

    public ToDo(int segment, Object obj) {
    	what = segment;
        data = obj;
    }

    public ToDo(int segment) {
        this(segment, null);
    }

    @Override
    public String toString() {
       return "Todo:[" + what + "] " + (data == null ? "NULL" : data.toString());
    }

}
