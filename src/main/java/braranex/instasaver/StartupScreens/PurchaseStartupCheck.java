package braranex.instasaver.StartupScreens;

/** Page 2 of the startup screens: the ad-free purchase. */
public class PurchaseStartupCheck extends StartupCheck {
    public PurchaseStartupCheck() {
        super("Purchase_Check");
    }
}
