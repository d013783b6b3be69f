/*
 * Abstract Component base whose AdType constructor ignores the argument and chains to the private
 * constructor.
 */
package app.components;

import app.core.Component;
import app.types.AdType;

public abstract class BaseComponent extends Component {
    private BaseComponent() {
    }

    public BaseComponent(AdType adType) {
        this();
    }
}
