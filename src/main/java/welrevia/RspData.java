/*
 * Response wrapper holding a status, a message and a list of KeCheng entries.
 */
package welrevia;

import java.util.List;

public class RspData {

	public String status;
	public String msg;
	public List<KeCheng> data;
	
}
