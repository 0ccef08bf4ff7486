// Stand-in for the Bukkit API (not Bukkit's code): only what the plugins call, run by the console host in host/.
package org.bukkit.entity;

public interface Projectile extends Entity {
    LivingEntity getShooter();
}
