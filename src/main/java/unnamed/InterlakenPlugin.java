/*
 * Attaches a new InterlakenPlugin as the handler of the interlaken plugin channel on the
 * registrar's messenger. The static register delegates to the singleton Companion, which
 * null-checks the registrar before creating the channel. The public Companion constructor takes a
 * marker, ignores it, and calls the private one.
 */
package unnamed;

/**
 * interlaken 通道的插件
 */
public final class InterlakenPlugin implements PluginChannel.ChannelHandler {


    public static final Companion Companion = new Companion(null);

    /**
     * Plugin registration.
     */
    public static final void register(PluginRegistration.PluginRegistrar registrar) {
        Companion.register(registrar);
    }


    public static final class Companion {

        /**
         * Plugin registration.
         */
        public final void register(PluginRegistration.PluginRegistrar registrar) {
            NullCheck.checkParameterNotNull(registrar, "registrar");
            (new PluginChannel(registrar.getMessenger(), "interlaken")).setHandler((PluginChannel.ChannelHandler) (
                    new InterlakenPlugin()));
        }

        private Companion() {
        }

        public Companion(ConstructorMarker marker) {
            this();
        }

    }

    private int stageOne = 1;
    private int stageTwo = 2;
    private int stageThree = 3;
    private int stageFour = 4;
}
