// Stands in for the ad service's event listener (a host): keeps the last event it is given.
package adbridge;

import java.util.Map;

public final class AdServiceListener implements AdEventListener {
    public String name;
    public Map event;
    public Object extra;

    @Override
    public void dispatch(String name, Map event, Object extra) {
        this.name = name;
        this.event = event;
        this.extra = extra;
    }
}
