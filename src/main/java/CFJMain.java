/*
 * Starts the application by building an AppController subclass titled "Chaos for Java".
 */
import chaos.app.AppController;

public class CFJMain extends AppController {
	
	public CFJMain() {
		
		super("Chaos for Java");
	}	
	
	public static void main(String commandLine[]) {
	
		new CFJMain();
	}
}
