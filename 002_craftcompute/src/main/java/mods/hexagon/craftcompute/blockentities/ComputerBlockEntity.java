package mods.hexagon.craftcompute.blockentities;

import com.shinyhut.vernacular.client.VernacularClient;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import mods.hexagon.craftcompute.Craftcompute;
import mods.hexagon.craftcompute.network.ModNetworking;
import mods.hexagon.craftcompute.network.VmReadyPayload;
import mods.hexagon.craftcompute.screens.ComputerScreen;
import mods.hexagon.craftcompute.utils.GlfwToKeysym;
import mods.hexagon.craftcompute.vm.VmManager;
import mods.hexagon.craftcompute.vm.VmTextureManager;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.libvirt.Connect;
import org.libvirt.Domain;

public class ComputerBlockEntity extends BlockEntity {

    private boolean capturingInput = false;
    private final Map<Integer, VmTextureManager> displayManagers = new HashMap<>();
    private final Map<Integer, VernacularClient> vncClients = new HashMap<>();
    private String vmName;
    private UUID thumbDriveId = null;
    
    // Screen X offset, cycled in 0.1 steps up to 0.5 and then back to 0.0
    private float xOffset = 0.0f;

    public ComputerBlockEntity(BlockPos pos, BlockState state) {
        super(Craftcompute.COMPUTER_BE.get(), pos, state);
        // Negative coordinates get 'n' instead of '-' in the VM name
        this.vmName = "cc_" + pos.getX() + "_" + pos.getY() + "_" + pos.getZ();
        this.vmName = this.vmName.replace('-', 'n');
    }

    public void cycleOffset() {
        xOffset = xOffset >= 0.5f ? 0.0f : xOffset + 0.1f;
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    public float getXOffset() {
        return xOffset;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // This is called when the chunk is loaded / level is set
        if (level != null) {
            initVmConnection();
        }
    }

    public void toggleInputCapture() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        if (!capturingInput) {
            capturingInput = true;
            mc.execute(() -> {
                mc.setScreen(new ComputerScreen(this));
            });
        } else {
            capturingInput = false;
        }
    }

    public boolean isCapturingInput() {
        return capturingInput;
    }

    public boolean insertThumbDrive(UUID id) {
        if (thumbDriveId == null) {
            thumbDriveId = id;
            setChanged();
            if (level != null) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
            }
            if (level != null && level.isClientSide) {
                hotplugThumbDrive(id, true);
            }
            return true;
        }
        return false;
    }

    public UUID removeThumbDrive() {
        if (thumbDriveId != null) {
            UUID id = thumbDriveId;
            if (level != null && level.isClientSide) {
                hotplugThumbDrive(id, false);
            }
            thumbDriveId = null;
            setChanged();
            if (level != null) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
            }
            return id;
        }
        return null;
    }

    private void hotplugThumbDrive(UUID id, boolean attach) {
        new Thread(() -> {
            try {
                Connect conn = VmManager.getConnection();
                Domain dom = conn.domainLookupByName(vmName);
                if (dom.isActive() == 1) {
                    String xml = VmManager.getThumbDriveXml(id);
                    if (attach) {
                        Thread.sleep(200);
                        dom.attachDevice(xml);
                    } else {
                        dom.detachDevice(xml);
                    }
                }
            } catch (Exception e) {
            }
        }).start();
    }

    public UUID getThumbDriveId() {
        return thumbDriveId;
    }

    public void setThumbDriveId(UUID id) {
        UUID oldId = thumbDriveId;
        thumbDriveId = id;
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
        if (level != null && level.isClientSide) {
            if (oldId != null) hotplugThumbDrive(oldId, false);
            if (id != null) hotplugThumbDrive(id, true);
        }
    }

    public void onVmReady(int monitorCount, int[] vncPorts) {
        // Clear any existing clients
        for (VernacularClient client : vncClients.values()) {
            try { client.stop(); } catch (Exception e) {}
        }
        vncClients.clear();

        for (int i = 0; i < vncPorts.length; i++) {
            int displayId = i;
            int port = vncPorts[i];
            VernacularClient client = VmManager.startVncSession(
                "localhost",
                port,
                (image) -> {
                    Minecraft.getInstance().execute(() -> {
                        getTextureManager(displayId).updateTexture(image);
                    });
                }
            );
            vncClients.put(displayId, client);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (thumbDriveId != null) {
            tag.putUUID("ThumbDriveId", thumbDriveId);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        UUID oldId = thumbDriveId;
        if (tag.contains("ThumbDriveId")) {
            thumbDriveId = tag.getUUID("ThumbDriveId");
        } else {
            thumbDriveId = null;
        }
        if (level != null && level.isClientSide && !Objects.equals(oldId, thumbDriveId)) {
            if (thumbDriveId != null) {
                hotplugThumbDrive(thumbDriveId, true);
            } else {
                hotplugThumbDrive(oldId, false);
            }
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public void sendKey(int keyCode, boolean press) {
        VernacularClient primary = vncClients.get(0);
        if (primary != null) {
            int keysym = GlfwToKeysym.getKeysym(keyCode);
            if (keysym != 0) {
                primary.updateKey(keysym, press);
            }
        }
    }

    public void moveMouse(int x, int y) {
        VernacularClient primary = vncClients.get(0);
        if (primary != null) {
            primary.moveMouse(x, y);
        }
    }

    public void updateMouseButton(int button, boolean pressed) {
        VernacularClient primary = vncClients.get(0);
        if (primary != null) {
            primary.updateMouseButton(button, pressed);
        }
    }

    /**
     * Sends a press followed immediately by a release of the given button
     * to the primary display's VNC session.
     */
    public void clickVnc(int button) {
        VernacularClient primary = vncClients.get(0);
        if (primary != null) {
            primary.updateMouseButton(button, true);
            primary.updateMouseButton(button, false);
        }
    }

    public ResourceLocation getTextureLocation(int displayId) {
        displayId = Math.max(0, Math.min(3, displayId));
        VmTextureManager manager = getTextureManager(displayId);
        if (displayId == 0) {
            return manager.getTextureLocation();
        } else {
            String name = "vm_texture_" + vmName + "_display_" + displayId;
            ResourceLocation loc = Minecraft.getInstance().getTextureManager().register(name, manager.getTexture());
            System.out.println("[CraftCompute] Registered texture " + name + " for displayId " + displayId);
            return loc;
        }
    }

    @Override
    public void setRemoved() {
        if (level != null && !level.isClientSide) {
            cleanupVm();
        }
        super.setRemoved();
    }

    private void cleanupVm() {
        for (VernacularClient client : vncClients.values()) {
            try { client.stop(); } catch (Exception e) {}
        }
        vncClients.clear();

        new Thread(() -> {
            try {
                Connect conn = VmManager.getConnection();
                Domain dom = conn.domainLookupByName(vmName);
                if (dom != null && dom.isActive() == 1) {
                    try {
                        dom.shutdown();
                        // Wait up to 2 seconds for graceful shutdown
                        for (int i = 0; i < 20 && dom.isActive() == 1; i++) {
                            Thread.sleep(100);
                        }
                    } catch (Exception e) {
                    }
                    if (dom.isActive() == 1) {
                        dom.destroy();
                    }
                }
            } catch (Exception e) {
            }
        }).start();
    }

    private int countConnectedMonitors() {
        if (level == null) return 1;
        int count = 0;
        BlockPos computerPos = worldPosition;
        
        for (int x = computerPos.getX() - 64; x <= computerPos.getX() + 64; x++) {
            for (int y = computerPos.getY() - 64; y <= computerPos.getY() + 64; y++) {
                for (int z = computerPos.getZ() - 64; z <= computerPos.getZ() + 64; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    var be = level.getBlockEntity(pos);
                    if (be instanceof mods.hexagon.craftcompute.blockentities.MonitorBlockEntity monitor) {
                        BlockPos monitorComputerPos = monitor.getComputerPos();
                        if (monitorComputerPos != null && monitorComputerPos.equals(computerPos)) {
                            count++;
                        }
                    }
                }
            }
        }
        return Math.max(1, count);
    }

    public void initVmConnection() {
        if (level != null && !level.isClientSide) {
            // Stop any existing VNC clients before restarting/creating VM
            for (VernacularClient client : vncClients.values()) {
                client.stop();
            }
            vncClients.clear();

            new Thread(() -> {
                try {
                    File vmsDir = new File("/var/tmp/craftcompute/vms");
                    int monitorCount = countConnectedMonitors();
                    
                    Domain dom = VmManager.getDomain(vmName, monitorCount, vmsDir, thumbDriveId);
                    if (dom.isActive() == 0) {
                        dom.create();
                        Thread.sleep(500);
                    }
                    
                    List<Integer> ports = VmManager.getVncPorts(dom, monitorCount);
                    int[] portArray = ports.stream().mapToInt(i -> i).toArray();
                    
                    if (level instanceof ServerLevel serverLevel) {
                        ModNetworking.sendToAllClients(new VmReadyPayload(worldPosition, monitorCount, portArray), serverLevel);
                    }
                } catch (Exception e) {
                    System.err.println("[CraftCompute] Failed to initialize VM: " + e.getMessage());
                    e.printStackTrace();
                }
            }).start();
        } else if (level != null && level.isClientSide) {
            // Stop existing VNC clients on client side
            for (VernacularClient client : vncClients.values()) {
                client.stop();
            }
            vncClients.clear();
            countConnectedMonitors();
        }
    }

    public VmTextureManager getTextureManager(int id) {
        id = Math.max(0, Math.min(3, id));
        if (id == 0) {
            return displayManagers.computeIfAbsent(id, k -> new VmTextureManager(1280, 768));
        } else {
            switch (id) {
                case 1: return displayManagers.computeIfAbsent(id, k -> new VmTextureManager(640, 768));
                case 2: return displayManagers.computeIfAbsent(id, k -> new VmTextureManager(640, 768));
                case 3: return displayManagers.computeIfAbsent(id, k -> new VmTextureManager(1280, 384));
                default: return displayManagers.computeIfAbsent(id, k -> new VmTextureManager(1280, 768));
            }
        }
    }
}
