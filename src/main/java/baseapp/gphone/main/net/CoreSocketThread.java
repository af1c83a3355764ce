package baseapp.gphone.main.net;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseHandler;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.dialog.ReconnectDialog;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.HandlerEventInvoker;
import baseapp.gphone.main.helper.StringDict;
import baseapp.gphone.main.util.D;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.LinkedList;

public class CoreSocketThread extends Thread {
	/**
	 * Replaced by a new ReadThread on each successful connect or reconnect; each one reads the
	 * streams current at that time.
	 */
	public ReadThread readThread;
	private Socket socket;
	private DataOutputStream sendStream;
	private DataInputStream readStream;
	
	private Manager manager;
	
	/**
	 * Volatile because other threads read these states, through queueMsgToBeSent and the getters,
	 * while run writes them.
	 */
	private volatile UserSocketState userSocketState;
	private volatile UserAuthState userAuthState;
	
	/**
	 * Set when a gap in incoming ids sends a resync request, and cleared by the next in-order
	 * message, so each gap sends one request.
	 */
	private boolean isMsgIdResyncInProgress = false;
	/**
	 * The id the next in-order incoming message must carry; it is also sent in resync and bind
	 * requests.
	 */
	private MsgId expectedReceivedMsgId = new MsgId(0);
	/**
	 * Next id given to an outgoing message when it is taken for sending, not when it is queued.
	 */
	private MsgId expectedSendingMsgId = new MsgId(0);
	/**
	 * Number of in-order messages since the last periodic acknowledgment; the 21st sends one and
	 * resets the count.
	 */
	private int correctReadCount;
	
	private static int OP_READ_MSG		= 0;
	private static int OP_PROC_MSG		= 1;
	private static int OP_CONTINUE		= 2;
	private static int OP_SET_SOCKET_STATE 	= 3;
	private static int OP_SEND			= 4;
	private static int OP_SEND_ALL		= 5;
	private static int OP_EXIT			= 6;
	
	/**
	 * Guarded by its own monitor; addToDo notifies run, which is the only consumer.
	 */
	private LinkedList<ToDo> todos = new LinkedList<ToDo>();
	public LinkedList<Msg> receivedMsgs;
	
	/**
	 * Attempts since Will_Reconnect reset it; Reconnect_Failed gives up once it reaches 5.
	 */
	private volatile int reconnectTryCount = 0;
	/**
	 * Counts 100 ms ticks in the two waiting states; more than 50 ticks, about 5.1 s, ends the
	 * wait. It is reset on each of those transitions, so the two states do not share a count.
	 */
	private volatile int reconnectWaitCount = 0;
	/**
	 * Time the reconnect sequence started; retries stop once 30000 ms have passed since then.
	 */
	private long reconnectWaitTime = 0;
	/**
	 * Entries of sendingMsgs before this index have been sent and wait for confirmation; entries
	 * from it on are queued but not yet sent.
	 */
	private int indexOfMsgWillBeSentNextInSendingMsgs = 0;
	
	private LinkedList<Msg> sendingMsgs = new LinkedList<Msg>();
	
	public CoreSocketThread(Manager _manager){
		XmlMsg.init();
		
		this.manager = _manager;
		
		userSocketState = UserSocketState.Offline;
		userAuthState = UserAuthState.Offline;
		
		start();
	}
	
	/**
	 * Connects only when both states are Offline, with a 5000 ms timeout, and returns false in
	 * every other case or on any exception. The states are written directly here rather than
	 * queued, so the next item run takes sees Connected.
	 */
	public boolean tryConnectToServerOrTimeout() {
		boolean connected = false;
		
		try{
			if(userSocketState == UserSocketState.Offline && userAuthState == UserAuthState.Offline)
			{
				socket = new Socket();
				socket.connect(new InetSocketAddress("game-server.example"
						, BaseConfig.GAME_SERVER_PORT), 5000);
				
				sendStream = new DataOutputStream(socket.getOutputStream());
				readStream = new DataInputStream(socket.getInputStream());
				
				readThread = new ReadThread();
				readThread.start();
				
				this.userSocketState = UserSocketState.Connected;
				this.userAuthState = UserAuthState.Anonymous;
				
				connected = true;
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		
		return connected;
	}

	private void addToDo(ToDo td) {
		synchronized(todos){
			todos.add(td);
			todos.notify();
		}
	}
	
	/**
	 * Takes one item at a time; OP_EXIT is checked before the state, so it ends the loop in any
	 * state. Any exception from one item is printed and the loop carries on with the next.
	 */
	public void run() {
		while (true) {
			ToDo todo = null;
			synchronized (todos) {
				// Waiting inside a loop covers spurious wakeups; an interrupt is only printed and
				// the wait goes on.
				while ((todo = todos.poll()) == null) {
					try {
						todos.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			try {
				if (todo.what == OP_EXIT) {
					break;
				}

				// Each case acts only on the items it names and logs and drops the rest.
				// Network_Error_Detected, Reconnect_Done, Will_Logout_Active, Will_Logout_Passive
				// and Will_Disconnect act on whatever item arrives.
				switch (userSocketState) {
				case Offline:
					// The only accepted change from Offline is to Connected.
					if (todo.what == OP_SET_SOCKET_STATE) {
						UserSocketState newState = (UserSocketState)todo.data;
						if(newState == UserSocketState.Connected){
							D.netInfo("socketState", userSocketState + "->"
									+ newState);
							userSocketState = newState;
							addToDo(new ToDo(OP_CONTINUE));
						}
						break;
					} else {
						D.netInfo("Ignored todo in ["+userSocketState+"]", todo.toString());
						break;
					}
				case Connected:
					if (todo.what == OP_SET_SOCKET_STATE) {
						UserSocketState newState = (UserSocketState)todo.data;
						if(
							newState == UserSocketState.Network_Error_Detected
							|| newState == UserSocketState.Will_Logout_Passive
							|| newState == UserSocketState.Will_Logout_Active
							|| newState == UserSocketState.Offline
						){
							D.netInfo("socketState", userSocketState + "->"
									+ newState);
							userSocketState = newState;
							addToDo(new ToDo(OP_CONTINUE));
						}
						break;
					} else if (todo.what == OP_PROC_MSG) {
						Msg msg = (Msg)todo.data;
						if (msg != null) {
							// 负msgid的msg是系统stream
							if(msg.GetId() == -1) {
								BaseHandler.getInstance().notifyHandlerOrGameManager(msg);
								D.netInfo("process msg", msg.print());
							}
							// 正常情况
							else if (msg.GetId() == expectedReceivedMsgId.expectedId()) {
								isMsgIdResyncInProgress = false;
								
								// correct read count会被同步通知服务器
								correctReadCount++;
								// The count reaches 21 on the 21st in-order message, and the
								// acknowledgment carries that message's own id with flag "1". For
								// example, with 40 expected it sends "40","1" and then expects 41.
								if(correctReadCount > 20){
									Msg resyncMsg = new Msg(MsgDict.C_LAST_CORRECT_SEND_ID, new String[]{
											expectedReceivedMsgId.expectedId()+"",
											"1"
									});
									try {
										doSend(resyncMsg);
									} catch (Exception e) {
										closeAllSocketConnections();
										setUserSocketState(UserSocketState.Network_Error_Detected);
									}
									correctReadCount = 0;
								}
								
								expectedReceivedMsgId.toNextId();
								BaseHandler.getInstance().notifyHandlerOrGameManager(msg);
								D.netInfo("process msg", msg.print());
							}
							// 特殊情况, 比期望的消息Id小的消息会被舍弃
							// 但是如果期望的Id大于499而收到的Id小于499，则不舍弃
							else if(msg.GetId() <= expectedReceivedMsgId.expectedId() 
									&& !(
											msg.GetId() < expectedReceivedMsgId.expectedId() 
											&& msg.GetId() < 499 
											&& expectedReceivedMsgId.expectedId() > 499
										)
							){
								D.netInfo("ignore msg", msg.print());
							}
							// 出现了虽然叫人紧张赶快提示的情况，但是。。也只是记录然后告诉服务器抓紧重发吧。。
							else{
								D.netInfo("recv dismatched msg", msg.print());
								if(!isMsgIdResyncInProgress){
									isMsgIdResyncInProgress = true;
									Msg resyncMsg = new Msg(MsgDict.C_LAST_CORRECT_SEND_ID, new String[]{
											expectedReceivedMsgId.expectedId()+"",
											"0"
									});
									try {
										doSend(resyncMsg);
									} catch (Exception e) {
										closeAllSocketConnections();
										setUserSocketState(UserSocketState.Network_Error_Detected);
									}
									D.netInfo("msg missing", "expected Received MsgId:" + expectedReceivedMsgId.expectedId() + " but actually received msgId:" + msg.GetId());
								}
							}
						}
						break;
					} else if (todo.what == OP_SEND) {
						// Each OP_SEND takes at most one unsent entry. If an earlier OP_SEND_ALL
						// already took it, nextMsgToSend stays null and doSend does nothing. The
						// entry stays in the list for a possible resend.
						Msg nextMsgToSend = null;
						synchronized(sendingMsgs){
							if(sendingMsgs.size() > indexOfMsgWillBeSentNextInSendingMsgs){
								nextMsgToSend = sendingMsgs.get(indexOfMsgWillBeSentNextInSendingMsgs);
								indexOfMsgWillBeSentNextInSendingMsgs++;
								nextMsgToSend.SetId(expectedSendingMsgId.expectedId());
								expectedSendingMsgId.toNextId();
							}
						}
						try {
							doSend(nextMsgToSend);
						} catch (Exception e) {
							closeAllSocketConnections();
							// A write failure closes the socket and queues Network_Error_Detected
							// behind any items already waiting.
							setUserSocketState(UserSocketState.Network_Error_Detected);
						}
						break;
					} else if (todo.what == OP_SEND_ALL){
						// Numbering happens under the lock and writing happens after it is
						// released, so queueMsgToBeSent never waits on socket writes.
						LinkedList<Msg> msgsToSend = new LinkedList<Msg>();
						Msg nextMsg = null;
						synchronized(sendingMsgs){
							while(sendingMsgs.size() > indexOfMsgWillBeSentNextInSendingMsgs){
								nextMsg = sendingMsgs.get(indexOfMsgWillBeSentNextInSendingMsgs);
								indexOfMsgWillBeSentNextInSendingMsgs++;
								nextMsg.SetId(expectedSendingMsgId.expectedId());
								expectedSendingMsgId.toNextId();
								msgsToSend.add(nextMsg);
							}
						}
						try {
							while((nextMsg = msgsToSend.poll()) != null){
								doSend(nextMsg);
							}
						} catch (Exception e) {
							closeAllSocketConnections();
							setUserSocketState(UserSocketState.Network_Error_Detected);
						}
						break;
					} else {
						D.netInfo("Ignored todo in ["+userSocketState+"]", todo.toString());
						break;
					}
				// An anonymous session, or any auth state other than Anonymous and Authenticated,
				// goes to logout. An authenticated session ends in Will_Reconnect.
				case Network_Error_Detected:
					if(userAuthState == UserAuthState.Anonymous){
						D.netInfo("socketState", userSocketState + "->"
								+ UserSocketState.Will_Logout_Passive);
						userSocketState = UserSocketState.Will_Logout_Passive;
					} else if(userAuthState == UserAuthState.Authenticated){
						userSocketState = UserSocketState.Will_Logout_Passive;
						if(userSocketState == UserSocketState.Reconnecting){
							D.netInfo("socketState", userSocketState + "->"
									+ UserSocketState.Will_Logout_Passive);
							userSocketState = UserSocketState.Will_Logout_Passive;
						} else {
							D.netInfo("socketState", userSocketState + "->"
									+ UserSocketState.Will_Reconnect);
							userSocketState = UserSocketState.Will_Reconnect;
						}
					} else {
						D.netInfo("Network_Error_Detected", "Wrong user auth states:" + userAuthState + " will Logout_Passive");
						userSocketState = UserSocketState.Will_Logout_Passive;
					}
					addToDo(new ToDo(OP_CONTINUE));
					break;
				case Will_Reconnect:
					// Resets both counters and records the start time used by the 30 s limit in
					// Reconnect_Failed.
					if(todo.what == OP_CONTINUE){
						reconnectTryCount = 0;
						reconnectWaitCount = 0;
						
						UserSocketState willState = null;
						String message = StringDict.getString(R.string.reconnect_starting)
								.replace("[n]", BaseConfig.DC_RECONNECT_WAIT_TIME + "");
						willState = UserSocketState.Wait_Before_Reconnect;
						
						ReconnectDialog.getInstance().setContent(message);
						ReconnectDialog.getInstance().show();
						
						reconnectWaitTime = System.currentTimeMillis();
						
						D.netInfo("socketState", userSocketState + "->"
								+ willState);
						userSocketState = willState;
						addToDo(new ToDo(OP_CONTINUE));
					} else {
						D.netInfo("Ignored todo in ["+userSocketState+"]", todo.toString());
					}
					break;
				case Wait_Before_Reconnect:
					// Only an active logout can interrupt the wait; other requested states are
					// dropped.
					if(todo.what == OP_SET_SOCKET_STATE){
						UserSocketState state = (UserSocketState)todo.data;
						if(state == UserSocketState.Will_Logout_Active){
							ReconnectDialog.getInstance().dismiss();
							D.netInfo("socketState", userSocketState + "->"
									+ state);
							userSocketState = state;
							addToDo(new ToDo(OP_CONTINUE));
						}
					} else if(todo.what == OP_CONTINUE) {
						// Each tick sleeps and queues itself again, so items that arrive in the
						// meantime are handled between ticks. After 51 ticks the state moves to
						// Reconnecting.
						Thread.sleep(100);
						reconnectWaitCount++;
						if(reconnectWaitCount > 50){
							reconnectWaitCount = 0;
							D.netInfo("socketState", userSocketState + "->"
									+ UserSocketState.Reconnecting);
							userSocketState = UserSocketState.Reconnecting;
						}
						addToDo(new ToDo(OP_CONTINUE));
					} else {
						D.netInfo("Ignored todo in ["+userSocketState+"]", todo.toString());
					}
					break;
				case Reconnecting:
					if(todo.what == OP_CONTINUE){
						
						// 首先停掉会影响正常通讯的线程和socket
						closeAllSocketConnections();
						
						// 如果出现异常，则转为Reconnect_Failed
						try {
							reconnectTryCount++;
							D.netInfo("Reconnect attempt", reconnectTryCount+"");
							
							ReconnectDialog.getInstance().setContent(
									StringDict.getString(R.string.reconnect_doing).replace("[n]", reconnectTryCount+"")
							);
							
							socket = new Socket();
							socket.connect(new InetSocketAddress("game-server.example"
								, BaseConfig.GAME_SERVER_PORT), 5000);
							sendStream = new DataOutputStream(socket.getOutputStream());
							readStream = new DataInputStream(socket.getInputStream());
							readThread = new ReadThread();
							readThread.start();
							// doSend allows Reconnecting, so the bind request goes out before the
							// state changes. It carries the session id, the game id and the next
							// incoming id this side expects. ReadThread handles the reply.
							doSend(new Msg(MsgDict.C_BIND_COMMON_SOCKET, new String[]{
									manager.sessionId
									, StringDict.getString(R.string.game_id)
									, expectedReceivedMsgId.expectedId()+""
							}));
							
							D.netInfo("socketState", userSocketState + "->"
									+ UserSocketState.Waiting_For_Reconnect_Result);
							userSocketState = UserSocketState.Waiting_For_Reconnect_Result;
							addToDo(new ToDo(OP_CONTINUE));
							break;
						}catch(Exception e){
							e.printStackTrace();
							D.netInfo("socketState", userSocketState + "->"
									+ UserSocketState.Reconnect_Failed);
							userSocketState = UserSocketState.Reconnect_Failed;
							addToDo(new ToDo(OP_CONTINUE));
							break;
						}
						
					} else {
						D.netInfo("Ignored todo in ["+userSocketState+"]", todo.toString());
					}
					break;
					
				case Waiting_For_Reconnect_Result:
					// Only Reconnect_Done or Reconnect_Failed is accepted, and either comes from
					// ReadThread's handling of the bind reply.
					if (todo.what == OP_SET_SOCKET_STATE) {
						
						UserSocketState newState = (UserSocketState) todo.data;
						if (
							newState == UserSocketState.Reconnect_Done
							|| newState == UserSocketState.Reconnect_Failed
						) {
							D.netInfo("socketState", userSocketState + "->"
									+ newState);
							userSocketState = newState;
						}
					} else if (todo.what == OP_CONTINUE) {
						
						// Uses the same 100 ms tick as the pre-reconnect wait, so there is no
						// reply after about 5.1 s counts as a failure.
						Thread.sleep(100);
						reconnectWaitCount++;
						if (reconnectWaitCount > 50) {
							reconnectWaitCount = 0;
							D.netInfo("socketState", userSocketState + "->"
									+ UserSocketState.Reconnect_Failed);
							userSocketState = UserSocketState.Reconnect_Failed;
						}
						addToDo(new ToDo(OP_CONTINUE));
					} else {
						D.netInfo("Ignored todo in ["+userSocketState+"]", todo.toString());
					}

					break;
				case Reconnect_Failed:
					// 最多尝试5次，且从开始重连起不超过30秒
					if(reconnectTryCount < 5
						&& System.currentTimeMillis() - reconnectWaitTime <= 30000L
					) {
						D.netInfo("socketState", userSocketState + "->"
								+ UserSocketState.Wait_Before_Reconnect);
						userSocketState = UserSocketState.Wait_Before_Reconnect;
						addToDo(new ToDo(OP_CONTINUE));
						
						ReconnectDialog.getInstance().setContent(StringDict.getString(R.string.reconnect_failed_once)
								.replace("[x]", reconnectTryCount+"").replace("[y]", "5"));
						Thread.sleep(1000);
					} else {
						D.netInfo("socketState", userSocketState + "->"
								+ UserSocketState.Will_Logout_Passive);
						userSocketState = UserSocketState.Will_Logout_Passive;
						addToDo(new ToDo(OP_CONTINUE));
						
						ReconnectDialog.getInstance().setContent(StringDict.getString(R.string.reconnect_failed));
						Thread.sleep(1000);
						ReconnectDialog.getInstance().dismiss();
					}
					break;
				case Reconnect_Done:
					// The item that brings run here is logged as ignored, and the state returns to
					// Connected.
					D.netInfo("Ignored todo in ["+userSocketState+"]", todo.toString());
					D.netInfo("socketState", userSocketState + "->"
							+ UserSocketState.Connected);
					userSocketState = UserSocketState.Connected;
					addToDo(new ToDo(OP_CONTINUE));
					
					ReconnectDialog.getInstance().setContent(StringDict.getString(R.string.reconnect_done));
					Thread.sleep(1000);
					ReconnectDialog.getInstance().dismiss();
					break;
				case Will_Logout_Active:
					// Leaves the game room only for authenticated sessions, then sends every
					// still-unsent message before disconnecting.
					if(userAuthState == UserAuthState.Authenticated
							|| userAuthState == UserAuthState.Double_Authenticated)
					{
						manager.leaveGameRoom();
					}
					sendRestMsgs();
					
					D.netInfo("socketState", userSocketState + "->"
							+ UserSocketState.Will_Disconnect);
					userSocketState = UserSocketState.Will_Disconnect;
					addToDo(new ToDo(OP_CONTINUE));
					break;
				case Will_Logout_Passive:
					if(userAuthState != UserAuthState.Authenticated) {
						UserAuthState willState = UserAuthState.Double_Authenticated;
					}
					
					// Sends every still-unsent message while doSend still allows this state.
					sendRestMsgs();
					
					D.netInfo("socketState", userSocketState + "->"
							+ UserSocketState.Will_Disconnect);
					userSocketState = UserSocketState.Will_Disconnect;
					addToDo(new ToDo(OP_CONTINUE));
					break;
				case Will_Disconnect:
					// Clears the send list and resets all ids and counters, so the next connection
					// numbers both directions from 0 again.
					closeAllSocketConnections();
					sendingMsgs.clear();
					expectedSendingMsgId.setId(0);
					expectedReceivedMsgId.setId(0);
					correctReadCount = 0;
					indexOfMsgWillBeSentNextInSendingMsgs = 0;
					
					// 根据在线状态做离开后续处理
					switch(userAuthState) {
					case Authenticated:
						manager.leaveChatRoom();
						break;
					case Double_Authenticated:
						break;
					default:
						break;
					}
					HandlerEventInvoker.post(EventDict.ActivityOnLogout);
					
					// Both states end Offline, which is the condition tryConnectToServerOrTimeout
					// needs to connect again.
					userAuthState = UserAuthState.Offline;
					D.netInfo("socketState", userSocketState + "->"
							+ UserSocketState.Offline);
					userSocketState = UserSocketState.Offline;
					addToDo(new ToDo(OP_CONTINUE));
					
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		D.netInfo("CoreSocketThread", "Exiting...");
	}
	
	/**
	 * Closes in order; an IOException from one close skips the closes after it.
	 */
	public void closeAllSocketConnections(){
		try {
			readStream.close();
			sendStream.close();
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only queues the request; the state changes later, and only if the current state accepts that
	 * target.
	 */
	public void setUserSocketState(UserSocketState usersocketstate){
		addToDo(new ToDo(OP_SET_SOCKET_STATE, usersocketstate));
	}
	
	/**
	 * Unlike the socket state, the auth state is set at once on the calling thread.
	 */
	public void setUserAuthState(UserAuthState userAuthState){
		D.netInfo("authenState", this.userAuthState+"->"+userAuthState);
		this.userAuthState = userAuthState;
	}
	
	public boolean isUserAuthenticated(){
		return this.userAuthState == UserAuthState.Authenticated;
	}
	
	public UserSocketState getUserSocketState(){
		return this.userSocketState;
	}
	
	/**
	 * Messages are dropped without notice during logout, disconnect and Offline. In reconnect
	 * states they are added, but their OP_SEND items are ignored, so they wait in the list until a
	 * later send takes them.
	 */
	public void queueMsgToBeSent(Msg msg){
		if(userSocketState != UserSocketState.Will_Logout_Active
				&& userSocketState != UserSocketState.Will_Logout_Passive
				&& userSocketState != UserSocketState.Will_Disconnect
				&& userSocketState != UserSocketState.Offline
				
		){
			synchronized(sendingMsgs){
				sendingMsgs.add(msg);
			}
			addToDo(new ToDo(OP_SEND));
		}
		return;
	}
	
	public void queueMsgToBeProcessed(Msg msg){
		addToDo(new ToDo(OP_PROC_MSG, msg));
	}
	
	/**
	 * Only queues the exit; the socket is not closed here.
	 */
	public void OnDestroy() {
		addToDo(new ToDo(OP_EXIT));
	}
	
	/**
	 * Synchronized so that no two writes can interleave. It writes only in the four listed states
	 * and otherwise returns without error. The bytes are encrypted in place before writing.
	 */
	synchronized public void doSend(Msg msg) throws Exception {
		if(msg != null){
			if(
					userSocketState == UserSocketState.Connected
					|| userSocketState == UserSocketState.Reconnecting
					|| userSocketState == UserSocketState.Will_Logout_Active
					|| userSocketState == UserSocketState.Will_Logout_Passive
			){
				D.netInfo("send msg", msg.print());
				byte[] out = XmlMsg.convertToByteArray(msg);
				XmlMsg.encryptBytes(out, out.length, BaseConfig.CYPHER_DELTA);
				sendStream.write(out);
				sendStream.flush();
			}
		}
	}

	/**
	 * Numbers and sends every unsent entry, then resets the index to 0. Will_Disconnect, which
	 * always follows, clears the list.
	 */
	private void sendRestMsgs() {
		try{
			synchronized(sendingMsgs){
				while(sendingMsgs.size() > indexOfMsgWillBeSentNextInSendingMsgs)
				{
					Msg nextMsg = sendingMsgs.get(indexOfMsgWillBeSentNextInSendingMsgs);
					if(nextMsg != null){
						nextMsg.SetId(expectedSendingMsgId.expectedId());
						expectedSendingMsgId.toNextId();
						doSend(nextMsg);
						indexOfMsgWillBeSentNextInSendingMsgs++;
					}else{
						break;
					}
				}
				indexOfMsgWillBeSentNextInSendingMsgs = 0;
			}
		}catch(Exception e){
			
		}
	}
	
	public Socket getSocket() {
		return this.socket;
	}

	/**
	 * Removes sent messages from the front up to the one with lastCorrectSendId. For example, with
	 * ids 5,6,7,8 all sent, (6,1) leaves 7,8 at index 2. With (6,0), 6 is put back and the index
	 * becomes 0, so 6,7,8 count as unsent and are renumbered from expectedSendingMsgId when sent
	 * again. If no id matches, the list ends empty and a network error is queued.
	 */
	public void confirmLastCorrectSendId(int lastCorrectSendId, int isFully) {
		
		synchronized(sendingMsgs){
			
			Msg msg = null;
			while((msg = sendingMsgs.poll()) != null)
			{
				indexOfMsgWillBeSentNextInSendingMsgs--;
				if(msg.GetId() == lastCorrectSendId){
					if(isFully == 0){ //this message 还不是完全正确的，保留一ge
						sendingMsgs.addFirst(msg);
						indexOfMsgWillBeSentNextInSendingMsgs=0;
					}
					return;
				}
			}
		}
		
		D.netInfo("ConfirmLastCorrectSendId", "Msg with expected Id not found.");
		setUserSocketState(UserSocketState.Network_Error_Detected);
		
	}
	
	/**
	 * Closes only the named channel, "in", "out" or "socket"; any other value does nothing and any
	 * close exception is discarded.
	 */
	public void testDC(String channel) {
		if(channel.equals("in")){
			try{
				readStream.close();
			}catch(IOException e){}
		}else if(channel.equals("out")){
			try{
				sendStream.close();
			}catch(IOException e){}
		}else if(channel.equals("socket")){
			try {
				socket.close();
			} catch (IOException e) {}
		}
	}
	
	/**
	 * One instance per connection; it ends after its first failure.
	 */
	class ReadThread extends Thread {
		private ByteArrayOutputStream inBuffer;
		private byte received[];
		
		public ReadThread(){
			inBuffer = new ByteArrayOutputStream();
			received = new byte[1024];
		}

		/**
		 * Bytes are added to inBuffer across reads until at least one whole message is present.
		 */
		public void run() {
			int bytesRead = -1;
			byte xmlNode[] = null;
			
			inBuffer.reset();
			boolean isRunning = true;
			
			while(isRunning) {
				try{
					if((bytesRead=readStream.read(received))==-1){
						throw new Exception("EOF Read, Socket Closed.");
					}
					if(bytesRead==0){
						continue;
					}
					
					inBuffer.write(received,0,bytesRead);//buffer all read bytes to inBuffer
					
					byte xmlByteBuffer[] = inBuffer.toByteArray();
					
					int xmlNodeLength = -1;
					// Each positive result is used as the length of one complete message including
					// its close tag. The bytes after it are copied back into inBuffer, so a
					// partial message carries over to the next read.
					while((xmlNodeLength=D.searchForByteArray(xmlByteBuffer, XmlMsg.CYPHER_XML_CLOSE_TAG_BYTE_ARRAY))>0){
						xmlNode = new byte[xmlNodeLength];
						System.arraycopy(xmlByteBuffer, 0, xmlNode, 0, xmlNodeLength);
						inBuffer.reset();
						for(int i=0;i<xmlByteBuffer.length-xmlNodeLength;i++){
							inBuffer.write(xmlByteBuffer[i+xmlNodeLength]);
						}
						
						xmlByteBuffer = inBuffer.toByteArray();
						
						// Decrypted before parsing; a message that fails to parse throws and ends
						// the connection as a network error.
						Msg msg = XmlMsg.convertToMsg(XmlMsg.decryptBytes(xmlNode, xmlNodeLength, BaseConfig.CYPHER_DELTA));
						if(msg==null){
							throw new Exception("Error in decoding XmlMsg:"+new String(xmlNode, "UTF8"));
						}
						
						// The bind reply is handled here, not queued, because
						// Waiting_For_Reconnect_Result ignores OP_PROC_MSG. Field 0 is the result
						// and field 1 is the next id the server expects from this side.
						if(msg.GetType() == MsgDict.S_BIND_COMMON_SOCKET){
							String result = msg.GetMsgStringAt(0);
							int remoteExpectedSendId = Integer.parseInt(msg.GetMsgStringAt(1));
							if(result.equals("done")){
								setUserSocketState(UserSocketState.Reconnect_Done);
								
								copyAndCleanSendingMsgList(remoteExpectedSendId);
							}else{
								setUserSocketState(UserSocketState.Reconnect_Failed);
							}
						}else{
							queueMsgToBeProcessed(msg);
						}
					}
					
					// Unterminated data larger than the limit ends the connection.
					if(inBuffer.size() > Manager.MAX_IN_BUFFER_SIZE){
						throw new Exception("Reached MAX buffer side still cannot find xml end tag:"+new String(inBuffer.toByteArray(),"UTF8"));
					}
				}
				catch(Exception e){
					D.netInfo("ReadThread", e.toString());
					// Any failure closes the connection, reports a network error and stops this
					// thread.
					closeAllSocketConnections();
					setUserSocketState(UserSocketState.Network_Error_Detected);
					isRunning = false;
				}
			}
		}
	}
		
	/**
	 * Drops messages before the first one whose id equals the server's expected id or is -1, and
	 * keeps that message and the ones after it. The listed types are then removed, and the rest
	 * are resent numbered from the server's id. For example, with ids 10 to 14, an expected 12 and
	 * a chat at 13, ids 12 and 14 are resent as 12 and 13. If nothing matches, the list ends empty
	 * and nothing is queued.
	 */
	private void copyAndCleanSendingMsgList(int remoteExpectedSendingMsgId) {
		
		D.netInfo("copyAndCleanMsgList", "try to find msg with id:"+remoteExpectedSendingMsgId);
		
		boolean hasFound = false;
		
		synchronized(sendingMsgs){
			Msg msg = null;
			while((msg = sendingMsgs.poll()) != null)
			{
				D.netInfo("copyAndCleanMsgList", "msg in list:"+msg.print());
				if(msg.GetId() == remoteExpectedSendingMsgId || msg.GetId() == -1) {
					sendingMsgs.addFirst(msg);
					hasFound = true;
					break;
				}
			}
			
			if(hasFound){
				for(Iterator<Msg> i = sendingMsgs.iterator(); i.hasNext();){
					msg = i.next();
					switch(msg.GetType()){
					case MsgDict.C_GET_ONLINE_USER_LIST:
					case MsgDict.C_GET_GAME_ROOM_LIST:
					case MsgDict.C_PUBLIC_CHAT:
					case MsgDict.C_INGAME_CHAT:
					case MsgDict.C_WHISPER_CHAT:
					case MsgDict.C_CHANGE_SCORE:
					case MsgDict.C_CHANGE_CASH:
					case MsgDict.C_USE_EMO:
					case MsgDict.C_UPDATE_GAME_BOARD:
						D.netInfo("copyAndCleanMsgList", "msg ignored:"+msg.print());
						i.remove();
						break;
					default:
						D.netInfo("copyAndCleanMsgList", "msg reserved:"+msg.print());
						break;
					}
				}
				addToDo(new ToDo(OP_SEND_ALL));
				expectedSendingMsgId.setId(remoteExpectedSendingMsgId);
			}
			indexOfMsgWillBeSentNextInSendingMsgs = 0;
		}
		D.netInfo("copyAndCleanMsgList", "done");
	}
		
}
