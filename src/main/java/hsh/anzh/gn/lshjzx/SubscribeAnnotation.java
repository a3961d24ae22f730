/*
 * Holds the EventBus Subscribe annotation text, with main-thread delivery, as a string constant.
 */
package hsh.anzh.gn.lshjzx;

//订阅事件注解
public class SubscribeAnnotation
{
	public final static String ANNOTATION = "@org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)";
}
