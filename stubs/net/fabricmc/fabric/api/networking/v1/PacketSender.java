// Stand-in for Fabric API, which can't be had here: what sends packets to a joining player.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {}
