/*
 * Callback that FabricObject.listen calls once per fabric.js event.
 */
package rs.zendenix.icmynet.fabricjs.client.events;

public interface FabricHandler {
	void handle(FabricEvent event);
}
