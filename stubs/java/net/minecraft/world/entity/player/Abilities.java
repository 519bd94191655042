// Stand-in for Minecraft's Abilities (host stub for the GTOEX build): a player's flight permissions and speed.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35935_; // flying
    public boolean f_35936_; // mayfly
    private float flyingSpeed = 0.05F;

    public float getFlyingSpeed() {
        return flyingSpeed;
    }

    public void m_35943_(float speed) {
        flyingSpeed = speed;
    }

    public Abilities copy() {
        Abilities copy = new Abilities();
        copy.f_35935_ = f_35935_;
        copy.f_35936_ = f_35936_;
        copy.flyingSpeed = flyingSpeed;
        return copy;
    }
}
