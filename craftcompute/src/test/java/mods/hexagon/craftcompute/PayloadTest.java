/*
 * Tests the two network payloads in two ways: their stream codecs on a raw buffer, and their
 * delivery through ModNetworking to the client computer in the running game. The codec test writes
 * several payloads back to back and decodes them in the same order. It then checks that no byte is
 * left over, so each encoder and decoder must agree on exactly how many bytes a payload takes. The
 * delivery tests inspect client-side state after sending, including the case where no computer
 * stands at the target position.
 */
package mods.hexagon.craftcompute;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import mods.hexagon.craftcompute.blockentities.ComputerBlockEntity;
import mods.hexagon.craftcompute.network.ModNetworking;
import mods.hexagon.craftcompute.network.ThumbDriveSyncPayload;
import mods.hexagon.craftcompute.network.VmReadyPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class PayloadTest extends TestGame {
    @Test
    void codecsCarryEveryFieldThroughABuffer() {
        ByteBuf raw = Unpooled.buffer();
        // An empty registry access is all these codecs are given for both encoding and decoding.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(raw, RegistryAccess.EMPTY);
        BlockPos pos = new BlockPos(-340, 70, 341);
        UUID id = UUID.randomUUID();
        // Uses a negative x, three monitors, and a port list that includes 65535, the top of the
        // 16-bit port range; the next payload has an empty port array.
        VmReadyPayload.STREAM_CODEC.encode(buf, new VmReadyPayload(pos, 3, new int[] {5900, 65535}));
        VmReadyPayload.STREAM_CODEC.encode(buf, new VmReadyPayload(pos, 1, new int[0]));
        ThumbDriveSyncPayload.STREAM_CODEC.encode(buf, new ThumbDriveSyncPayload(pos, id));

        VmReadyPayload ready = VmReadyPayload.STREAM_CODEC.decode(buf);
        assertEquals(pos, ready.computerPos());
        assertEquals(3, ready.monitorCount());
        assertArrayEquals(new int[] {5900, 65535}, ready.vncPorts());
        VmReadyPayload none = VmReadyPayload.STREAM_CODEC.decode(buf);
        assertEquals(1, none.monitorCount());
        assertArrayEquals(new int[0], none.vncPorts());
        // Compared whole with equals, so both the position and the drive id must survive.
        assertEquals(new ThumbDriveSyncPayload(pos, id), ThumbDriveSyncPayload.STREAM_CODEC.decode(buf));
        // Zero bytes left means every decode read exactly what its encode wrote.
        assertEquals(0, raw.readableBytes());
    }

    @Test
    void vmReadyReachesTheClientComputerWhichOpensTheVncSessionUntilItIsRemoved() throws Exception {
        BlockPos pos = new BlockPos(342, 70, 342);
        ComputerBlockEntity computer = TestGame.clientComputer(pos);
        try (RfbRecorder vnc = new RfbRecorder()) {
            ModNetworking.sendToAllClients(new VmReadyPayload(pos, 1, new int[] {vnc.port()}), TestGame.server());
            TestGame.await(vnc::ready, 10_000, "the client computer's VNC session");
            // Captured before removal so the texture can still be looked up after the block is
            // gone.
            ResourceLocation display = computer.getTextureLocation(0);
            // Removing the block on the client side is what must close the session and free
            // display 0's texture.
            TestGame.client().level.removeBlock(pos, false);
            TestGame.await(vnc::gone, 10_000, "the VNC session to stop");
            assertNull(TestGame.client().getTextureManager().getTexture(display));
        }
    }

    @Test
    void thumbDriveSyncSetsTheClientComputersDrive() {
        BlockPos pos = new BlockPos(343, 70, 343);
        ComputerBlockEntity computer = TestGame.clientComputer(pos);
        UUID id = UUID.randomUUID();
        ModNetworking.sendToClient(new ThumbDriveSyncPayload(pos, id), (ServerPlayer) TestGame.serverPlayer());
        // The check comes straight after sending, with no wait.
        assertEquals(id, computer.getThumbDriveId());
    }

    @Test
    void payloadsForAPositionWithoutAComputerChangeNothing() {
        BlockPos pos = new BlockPos(344, 70, 344);
        // The payloads target a position with no computer, and the checks below require that
        // nothing gets created there.
        ModNetworking.sendToAllClients(new VmReadyPayload(pos, 1, new int[] {1}), TestGame.server());
        ModNetworking.sendToClient(new ThumbDriveSyncPayload(pos, UUID.randomUUID()), (ServerPlayer) TestGame.serverPlayer());
        assertNull(TestGame.client().level.getBlockEntity(pos));
        assertTrue(TestGame.client().level.getBlockState(pos).isAir());
    }
}
