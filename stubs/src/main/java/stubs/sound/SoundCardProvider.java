// Stand-in for the machine's sound devices (there are none here): registers one sound card,
// SoundCard, with javax.sound through META-INF/services/javax.sound.sampled.spi.MixerProvider.
package stubs.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class SoundCardProvider extends MixerProvider {

    private static final SoundCard card = new SoundCard();

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { SoundCard.INFO };
    }

    /**
     * A null info asks for the default mixer, which is this card too.
     */
    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info.equals(SoundCard.INFO)) {
            return card;
        }
        throw new IllegalArgumentException("Not a mixer of this provider: " + info);
    }
}
