package baseapp.gphone.main.net;

/**
 * A work item holding an integer code and an optional payload.
 */
public class ToDo {
	public int what;
    public Object data;

    public ToDo(int op, Object obj) {
    	what = op;
        data = obj;
    }

    public ToDo(int op) {
        this(op, null);
    }

    @Override
    public String toString() {
       return "Todo:[" + what + "] " + (data == null ? "NULL" : data.toString());
    }

}
