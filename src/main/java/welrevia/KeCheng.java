/*
 * Plain course record: id, large and small picture, name, description, learner.
 */
package welrevia;

public class KeCheng {

	public String id;
	public String picBig;
	public String picSmall;
	public String name;
	public String description;
	public String learner;
	
}
