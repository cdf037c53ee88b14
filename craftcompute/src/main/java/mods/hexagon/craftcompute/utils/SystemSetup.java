/*
 * Checks and prepares a host for running virtual machines with QEMU and libvirt: it works out the
 * operating system, picks per-OS lists of packages, services and directories, and probes or
 * changes the system by running shell commands. detectOS caches its answer in a static field, and
 * every other method branches on that value, so the lists and commands always match the same OS.
 * Commands run through executeCommand, which keeps only the exit code, or
 * executeCommandWithOutput, which keeps the stdout text. performFullSetup runs the public
 * check-then-fix pairs in order: directories, packages, services, then libvirt group membership.
 * printSystemStatus only probes and logs, changing nothing.
 */
package mods.hexagon.craftcompute.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemSetup {
    private static final Logger LOGGER = LoggerFactory.getLogger(SystemSetup.class);

    // Operating system types
    public enum OS {
        WINDOWS,
        MACOS,
        LINUX_DEBIAN,    // Ubuntu, Debian
        LINUX_FEDORA,    // Fedora, CentOS, RHEL
        LINUX_ARCH,      // Arch, Manjaro
        /**
         * Chosen for any Linux whose release files match none of the known ones; it gets the
         * Debian package list for checks, but installPackages offers no automatic install for it.
         */
        LINUX_OTHER,     // Other Linux
        /**
         * Chosen when os.name contains none of the known substrings; it gets the Debian package
         * list and the Linux service and directory lists.
         */
        UNKNOWN
    }

    /**
     * Cache filled by the first detectOS call, with null meaning not yet detected. Nothing resets
     * it, so the OS stays fixed for the life of the JVM.
     */
    private static OS detectedOs = null;

    /**
     * Detect the current operating system
     */
    private static OS detectOS() {
        if (detectedOs != null) {
            return detectedOs;
        }

        // Lowercased so the substring tests below ignore case; the first branch that matches
        // decides the result.
        String osName = System.getProperty("os.name").toLowerCase();

        if (osName.contains("win")) {
            detectedOs = OS.WINDOWS;
        } else if (osName.contains("mac") || osName.contains("darwin")) {
            detectedOs = OS.MACOS;
        } else if (osName.contains("linux")) {
            // Try to detect Linux distribution
            if (Files.exists(Paths.get("/etc/debian_version"))) {
                // A host that has /etc/debian_version counts as Debian-family even if another
                // release file is present, because this file is tested first.
                detectedOs = OS.LINUX_DEBIAN;
            } else if (Files.exists(Paths.get("/etc/fedora-release")) ||
                    Files.exists(Paths.get("/etc/redhat-release"))) {
                // Either release file selects the Fedora-family lists.
                detectedOs = OS.LINUX_FEDORA;
            } else if (Files.exists(Paths.get("/etc/arch-release"))) {
                detectedOs = OS.LINUX_ARCH;
            } else {
                // Generic Linux - will need manual package installation
                detectedOs = OS.LINUX_OTHER;
            }
        } else {
            detectedOs = OS.UNKNOWN;
        }

        return detectedOs;
    }

    /**
     * Required packages for each OS
     */
    private static final String[][] REQUIRED_PACKAGES = {
            // LINUX_DEBIAN
            {"qemu-kvm", "qemu-system-x86", "libvirt-daemon-system", "libvirt-clients", "bridge-utils"},
            // LINUX_FEDORA
            {"@virtualization", "libvirt", "libvirt-client", "bridge-utils"},
            // LINUX_ARCH
            {"qemu", "libvirt", "bridge-utils", "ebtables", "dnsmasq"},
            // MACOS
            {"qemu", "libvirt"},
            // WINDOWS
            {"qemu", "libvirt"}
    };

    /**
     * Services to check for each OS
     */
    private static final String[][] REQUIRED_SERVICES = {
            {"libvirtd"},    // Linux
            {"libvirtd"},    // MACOS (as brew service)
            new String[0]    // WINDOWS (no services)
    };

    /**
     * Required directories for each OS
     */
    private static final String[][] REQUIRED_DIRS = {
            {"/var/tmp/craftcompute/vms", "/var/lib/libvirt/images"}, // Linux default
            {"/tmp/craftcompute/vms", "/usr/local/var/lib/libvirt/images"}, // macOS
            {"C:\\craftcompute\\vms", "C:\\craftcompute\\images"}     // Windows
    };

    /**
     * Get required packages for the current OS
     */
    private static String[] getRequiredPackages() {
        // Rows of REQUIRED_PACKAGES are ordered Debian, Fedora, Arch, macOS, Windows, so these
        // indexes must change with them if rows are added or moved.
        OS currentOS = detectOS();

        switch (currentOS) {
            case WINDOWS: return REQUIRED_PACKAGES[4];
            case MACOS:   return REQUIRED_PACKAGES[3];
            case LINUX_DEBIAN: return REQUIRED_PACKAGES[0];
            case LINUX_FEDORA: return REQUIRED_PACKAGES[1];
            case LINUX_ARCH:   return REQUIRED_PACKAGES[2];
            // Both LINUX_OTHER and UNKNOWN land here and get the Debian row.
            default:           return REQUIRED_PACKAGES[0]; // Default to Debian for unknown Linux
        }
    }

    /**
     * Get required services for the current OS
     */
    private static String[] getRequiredServices() {
        // Row 2 is empty, which makes checkServices and startServices succeed at once on Windows;
        // every OS other than Windows and macOS, UNKNOWN included, takes the libvirtd row.
        OS currentOS = detectOS();

        switch (currentOS) {
            case WINDOWS: return REQUIRED_SERVICES[2];
            case MACOS:   return REQUIRED_SERVICES[1];
            default:      return REQUIRED_SERVICES[0];
        }
    }

    /**
     * Get required directories for the current OS
     */
    private static String[] getRequiredDirs() {
        // Same row scheme as for services: Windows takes row 2, macOS row 1, and every Linux
        // variant plus UNKNOWN takes the row 0 paths.
        OS currentOS = detectOS();

        switch (currentOS) {
            case WINDOWS: return REQUIRED_DIRS[2];
            case MACOS:   return REQUIRED_DIRS[1];
            default:      return REQUIRED_DIRS[0];
        }
    }

    /**
     * Check if a command exists
     */
    public static boolean commandExists(String command) {
        OS currentOS = detectOS();

        switch (currentOS) {
            case WINDOWS:
                // Relies on where and which exiting with 0 only when the name resolves on PATH;
                // the -1 from a failed launch also counts as absent.
                return executeCommand("where " + command) == 0;
            default:
                return executeCommand("which " + command) == 0;
        }
    }

    /**
     * Execute OS-specific command
     */
    private static int executeCommand(String command) {
        try {
            OS currentOS = detectOS();
            Process process;

            // Every OS except Windows, including macOS and UNKNOWN, goes through bash, so bash
            // must be on PATH. Redirections and pipes in callers' strings depend on this shell
            // wrapper. The output is discarded, so a command that prints much never blocks on a
            // full pipe.
            switch (currentOS) {
                case WINDOWS:
                    process = new ProcessBuilder("cmd", "/c", command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                    break;
                default:
                    // Unix-like systems (Linux, macOS)
                    process = new ProcessBuilder("bash", "-c", command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                    break;
            }

            // Blocks until the child ends and returns its exit code; a launch or wait failure is
            // logged and mapped to -1, which every caller's == 0 test reads as failure.
            return process.waitFor();
        } catch (IOException | InterruptedException e) {
            LOGGER.warn("Failed to execute command: {}", command, e);
            return -1;
        }
    }

    /**
     * Execute command and capture output
     */
    private static String executeCommandWithOutput(String command) {
        try {
            OS currentOS = detectOS();
            Process process;

            switch (currentOS) {
                case WINDOWS:
                    // Same shell choice as executeCommand, but stdout stays piped so it can be
                    // read below.
                    process = Runtime.getRuntime().exec(new String[]{"cmd", "/c", command});
                    break;
                default:
                    process = Runtime.getRuntime().exec(new String[]{"bash", "-c", command});
                    break;
            }

            StringBuilder output = new StringBuilder();
            String line;
            // stdout is read to the end before waiting, so the process can finish writing. stderr
            // is not collected, and the exit code is ignored. The reader is closed either way.
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()))) {
                while ((line = reader.readLine()) != null) {
                    output.append(line).append("\n");
                }
            }

            process.waitFor();
            // The trim drops the trailing newline, so whoami printing "vmuser" and a newline
            // yields "vmuser".
            return output.toString().trim();
        } catch (IOException | InterruptedException e) {
            LOGGER.warn("Failed to execute command: {}", command, e);
            // An empty result stands for failure; addUserToLibvirtGroup reads it as an unknown
            // user.
            return "";
        }
    }

    /**
     * Check if required packages are installed
     */
    public static boolean checkPackages() {
        OS currentOS = detectOS();
        LOGGER.info("Checking required system packages (OS: {})...", currentOS);

        // Starts true and can only turn false, so every package is probed and each missing one is
        // logged instead of stopping at the first.
        boolean allInstalled = true;
        String[] packages = getRequiredPackages();

        for (String pkg : packages) {
            if (!isPackageInstalled(pkg)) {
                LOGGER.warn("Missing required package: {}", pkg);
                allInstalled = false;
            } else {
                LOGGER.debug("Package installed: {}", pkg);
            }
        }

        return allInstalled;
    }

    /**
     * Check if a specific package is installed
     */
    private static boolean isPackageInstalled(String packageName) {
        OS currentOS = detectOS();

        switch (currentOS) {
            // On Windows, and in the default branch below, a package counts as installed when a
            // command of the same name is on PATH, such as qemu.
            case WINDOWS:
                // On Windows, check if the package binary exists
                return commandExists(packageName);

            // brew list exits non-zero for a formula that is not installed; all its output is
            // silenced.
            case MACOS:
                // On macOS, check if brew package is installed
                return executeCommand("brew list " + packageName + " >/dev/null 2>&1") == 0;

            // dpkg -l also lists removed packages with other status letters, so only rows starting
            // with ii count; grep -q turns the match into the exit code.
            case LINUX_DEBIAN:
                // Debian/Ubuntu specific checks
                return executeCommand("dpkg -l " + packageName + " 2>/dev/null | grep -q '^ii'") == 0;

            case LINUX_FEDORA:
                // Fedora/RHEL specific checks; a group entry such as "@virtualization" is no rpm
                // package, so it is looked up among the installed groups.
                if (packageName.startsWith("@")) {
                    // For example, "@virtualization" becomes a case-insensitive grep for
                    // "virtualization" in the list of installed groups.
                    return executeCommand("dnf group list --installed 2>/dev/null | grep -qi " + packageName.substring(1)) == 0;
                }
                // rpm -q exits 0 only when the package is installed.
                return executeCommand("rpm -q " + packageName + " >/dev/null 2>&1") == 0;

            // pacman -Q exits non-zero for a package missing from the local database.
            case LINUX_ARCH:
                // Arch Linux specific checks
                return executeCommand("pacman -Q " + packageName + " >/dev/null 2>&1") == 0;

            default:
                // Fallback: check if command exists
                return commandExists(packageName);
        }
    }

    /**
     * Check if required services are running
     */
    public static boolean checkServices() {
        LOGGER.info("Checking required services...");

        String[] services = getRequiredServices();
        // An empty list means nothing to check, which is success.
        if (services.length == 0) {
            LOGGER.info("No services required for this OS");
            return true;
        }

        // As in checkPackages, every service is probed and each failure logged before the result
        // is returned.
        boolean allRunning = true;

        for (String service : services) {
            if (!isServiceRunning(service)) {
                LOGGER.warn("Service not running: {}", service);
                allRunning = false;
            } else {
                LOGGER.debug("Service running: {}", service);
            }
        }

        return allRunning;
    }

    /**
     * Check if a service is running
     */
    private static boolean isServiceRunning(String serviceName) {
        OS currentOS = detectOS();

        switch (currentOS) {
            case WINDOWS:
                // find exits 0 only when some line of the sc query output contains RUNNING.
                return executeCommand("sc query " + serviceName + " | find \"RUNNING\" >nul") == 0;

            case MACOS:
                // A pipeline's status is that of its last grep, so this is 0 only when a brew
                // services line names the service and also contains started.
                return executeCommand("brew services list | grep " + serviceName + " | grep -q started") == 0;

            // systemctl is-active --quiet prints nothing and exits 0 only for an active unit.
            default:
                // Linux (all distributions)
                return executeCommand("systemctl is-active --quiet " + serviceName) == 0;
        }
    }

    /**
     * Check required directories
     */
    public static boolean checkDirectories() {
        LOGGER.info("Checking required directories...");

        String[] dirs = getRequiredDirs();
        boolean allExist = true;

        for (String dir : dirs) {
            Path path = Paths.get(dir);
            // Only existence is tested, so a plain file at one of these paths also passes.
            if (!Files.exists(path)) {
                LOGGER.warn("Missing directory: {}", dir);
                allExist = false;
            } else {
                LOGGER.debug("Directory exists: {}", dir);
            }
        }

        return allExist;
    }

    /**
     * Create required directories with OS-appropriate permissions
     */
    public static boolean createDirectories() {
        LOGGER.info("Creating required directories...");

        String[] dirs = getRequiredDirs();
        boolean allCreated = true;
        OS currentOS = detectOS();

        for (String dir : dirs) {
            Path path = Paths.get(dir);
            try {
                // Existing paths are skipped and not counted as failures, and the chmod and chown
                // below run only on paths this call created.
                if (!Files.exists(path)) {
                    // Missing parents are made as well, such as /var/tmp/craftcompute for
                    // /var/tmp/craftcompute/vms.
                    Files.createDirectories(path);
                    LOGGER.info("Created directory: {}", dir);

                    // Set permissions on Unix-like systems
                    if (currentOS != OS.WINDOWS) {
                        // Both exit codes are ignored, so a failed chmod or chown leaves
                        // allCreated true; the || true also makes chown exit 0 when the group or
                        // the rights are lacking.
                        executeCommand("chmod 755 " + dir);
                        executeCommand("chown root:libvirt " + dir + " 2>/dev/null || true");
                    }
                }
            } catch (IOException e) {
                // Only an IOException from creation marks the step failed; the loop still goes on
                // to the next directory.
                LOGGER.error("Failed to create directory: {}", dir, e);
                allCreated = false;
            }
        }

        return allCreated;
    }

    /**
     * Install missing packages based on OS
     */
    public static boolean installPackages() {
        OS currentOS = detectOS();
        LOGGER.info("Installing required packages for {}...", currentOS);

        // The full list is passed, not only the packages checkPackages found missing; each branch
        // first confirms its package manager is on PATH and otherwise returns false without
        // running anything.
        String[] packages = getRequiredPackages();
        String installCmd;

        switch (currentOS) {
            case WINDOWS:
                // On Windows, we need to check if chocolatey is installed
                if (!commandExists("choco")) {
                    LOGGER.error("Chocolatey not found. Install from https://chocolatey.org");
                    LOGGER.error("Then run: choco install " + String.join(" ", packages));
                    return false;
                }
                installCmd = "choco install -y " + String.join(" ", packages);
                LOGGER.info("Executing: {}", installCmd);
                return executeCommand(installCmd) == 0;

            case MACOS:
                // Check for Homebrew
                if (!commandExists("brew")) {
                    LOGGER.error("Homebrew not found. Install from https://brew.sh");
                    LOGGER.error("Then run: brew install " + String.join(" ", packages));
                    return false;
                }
                installCmd = "brew install " + String.join(" ", packages);
                LOGGER.info("Executing: {}", installCmd);
                return executeCommand(installCmd) == 0;

            case LINUX_DEBIAN:
                // Check if we have apt-get
                if (!commandExists("apt-get")) {
                    LOGGER.error("apt-get not found. Please install packages manually.");
                    return false;
                }
                // On Debian this runs apt-get install -y qemu-kvm qemu-system-x86
                // libvirt-daemon-system libvirt-clients bridge-utils; -y skips the interactive
                // confirmation.
                installCmd = "apt-get install -y " + String.join(" ", packages);
                LOGGER.info("Executing: {}", installCmd);
                return executeCommand(installCmd) == 0;

            case LINUX_FEDORA:
                // Check if we have dnf
                if (!commandExists("dnf")) {
                    LOGGER.error("dnf not found. Please install packages manually.");
                    return false;
                }
                // dnf takes the @virtualization entry as a group name alongside the plain
                // packages.
                installCmd = "dnf install -y " + String.join(" ", packages);
                LOGGER.info("Executing: {}", installCmd);
                return executeCommand(installCmd) == 0;

            case LINUX_ARCH:
                // Check if we have pacman
                if (!commandExists("pacman")) {
                    LOGGER.error("pacman not found. Please install packages manually.");
                    return false;
                }
                // --noconfirm plays the role of -y for pacman.
                installCmd = "pacman -S --noconfirm " + String.join(" ", packages);
                LOGGER.info("Executing: {}", installCmd);
                return executeCommand(installCmd) == 0;

            // LINUX_OTHER and UNKNOWN end here, so they always need manual installation.
            default:
                LOGGER.error("Unsupported OS: {}", currentOS);
                LOGGER.error("Please install these packages manually: {}", String.join(", ", packages));
                return false;
        }
    }

    /**
     * Start required services
     */
    public static boolean startServices() {
        LOGGER.info("Starting required services...");

        String[] services = getRequiredServices();
        if (services.length == 0) {
            LOGGER.info("No services to start for this OS");
            return true;
        }

        boolean allStarted = true;

        for (String service : services) {
            LOGGER.info("Starting service: {}", service);

            // OS-specific service commands
            OS currentOS = detectOS();
            // detectOS is called on each pass, but it returns the cached value.
            int exitCode;

            switch (currentOS) {
                case WINDOWS:
                    // Not reached while the Windows service list is empty, since the method
                    // returns early above.
                    exitCode = executeCommand("net start " + service);
                    break;

                case MACOS:
                    exitCode = executeCommand("brew services start " + service);
                    break;

                default:
                    // Linux (all distributions)
                    exitCode = executeCommand("systemctl start " + service);
                    // Enabling follows only a successful start and its exit code is ignored, so a
                    // service that started but could not be enabled still counts as started.
                    if (exitCode == 0) {
                        // Also enable the service
                        executeCommand("systemctl enable " + service);
                    }
                    break;
            }

            if (exitCode != 0) {
                LOGGER.error("Failed to start service: {}", service);
                allStarted = false;
            } else {
                LOGGER.info("Service started: {}", service);
            }
        }

        return allStarted;
    }

    /**
     * Add current user to libvirt group (OS-specific)
     */
    public static boolean addUserToLibvirtGroup() {
        OS currentOS = detectOS();

        // Only needed on Linux systems
        if (currentOS != OS.LINUX_DEBIAN && currentOS != OS.LINUX_FEDORA &&
                currentOS != OS.LINUX_ARCH && currentOS != OS.LINUX_OTHER) {
            // Returning true keeps non-Linux systems from being reported as failing this step.
            LOGGER.info("User group modification not needed for {}", currentOS);
            return true;
        }

        LOGGER.info("Adding current user to libvirt group...");

        // Under sudo, whoami names root, so the user who ran sudo is taken from SUDO_USER.
        String sudoUser = System.getenv("SUDO_USER");
        // An empty SUDO_USER is treated like an unset one and falls back to whoami.
        String currentUser = sudoUser != null && !sudoUser.isEmpty() ? sudoUser : executeCommandWithOutput("whoami");
        // Empty here means whoami itself failed or printed nothing.
        if (currentUser.isEmpty()) {
            LOGGER.error("Could not determine current user");
            return false;
        }

        // -aG appends libvirt to the user's supplementary groups and keeps the others; a non-zero
        // exit or the -1 from a failed launch counts as failure.
        int exitCode = executeCommand("usermod -aG libvirt " + currentUser);
        if (exitCode == 0) {
            LOGGER.info("Added user '{}' to libvirt group", currentUser);
            // Group membership is read at login, so existing sessions do not see the new group.
            LOGGER.info("You may need to logout and login again for this to take effect");
            return true;
        } else {
            LOGGER.error("Failed to add user to libvirt group. You may need to run this with sudo");
            return false;
        }
    }

    /**
     * Perform complete system setup
     */
    public static boolean performFullSetup() {
        LOGGER.info("=== CraftCompute System Setup ===");
        LOGGER.info("Detected OS: {}", detectOS());

        // A failed step clears success, but later steps still run, so a single call reports every
        // problem it meets.
        boolean success = true;

        // 1. Check/Create directories
        if (!checkDirectories()) {
            LOGGER.info("Creating missing directories...");
            if (!createDirectories()) {
                LOGGER.error("Failed to create required directories");
                success = false;
            }
        }

        // 2. Check/Install packages
        if (!checkPackages()) {
            LOGGER.info("Installing missing packages...");
            if (!installPackages()) {
                LOGGER.error("Failed to install required packages");
                LOGGER.error("Please install them manually for your OS.");
                success = false;
            }
        }

        // 3. Check/Start services
        if (!checkServices()) {
            LOGGER.info("Starting required services...");
            if (!startServices()) {
                LOGGER.error("Failed to start required services");
                success = false;
            }
        }

        // 4. Add user to libvirt group (Linux only)
        addUserToLibvirtGroup(); // Don't fail if this doesn't work

        if (success) {
            LOGGER.info("=== System setup completed successfully ===");
        } else {
            LOGGER.error("=== System setup completed with errors. Please check the log above ===");
        }

        // The result reflects only directories, packages and services; the group step's outcome is
        // logged but never changes it.
        return success;
    }

    /**
     * Print system status
     */
    public static void printSystemStatus() {
        OS currentOS = detectOS();
        LOGGER.info("=== CraftCompute System Status ===");
        LOGGER.info("Detected OS: {}", currentOS);

        // Check packages
        String[] packages = getRequiredPackages();
        // The same per-OS lists as the check methods, probed here one by one with no fix
        // attempted.
        String[] services = getRequiredServices();
        String[] dirs = getRequiredDirs();

        LOGGER.info("\n--- Required Packages ---");
        for (String pkg : packages) {
            // Uses the same probe as checkPackages, so the marks shown agree with what
            // performFullSetup would decide.
            String status = isPackageInstalled(pkg) ? "✓ Installed" : "✗ Missing";
            LOGGER.info("{}: {}", pkg, status);
        }

        // Only show services if there are any
        if (services.length > 0) {
            LOGGER.info("\n--- Required Services ---");
            for (String service : services) {
                String status = isServiceRunning(service) ? "✓ Running" : "✗ Not Running";
                LOGGER.info("{}: {}", service, status);
            }
        } else {
            LOGGER.info("\n--- Services --- No services required for this OS");
        }

        LOGGER.info("\n--- Required Directories ---");
        for (String dir : dirs) {
            String status = Files.exists(Paths.get(dir)) ? "✓ Exists" : "✗ Missing";
            LOGGER.info("{}: {}", dir, status);
        }

        // User info (OS-specific)
        LOGGER.info("\n--- User Groups (Linux only) ---");
        // Matches every LINUX_ enum name, that is, the four Linux variants.
        if (currentOS.toString().startsWith("LINUX")) {
            // Here the user comes from whoami alone, without the SUDO_USER lookup used by
            // addUserToLibvirtGroup.
            String currentUser = executeCommandWithOutput("whoami");
            String groups = executeCommandWithOutput("groups " + currentUser);
            // A plain substring test on the text that groups prints for that user.
            boolean inLibvirtGroup = groups.contains("libvirt");
            LOGGER.info("User '{}' in libvirt group: {}", currentUser,
                    inLibvirtGroup ? "✓ Yes" : "✗ No");
        } else {
            LOGGER.info("Not applicable for {}", currentOS);
        }

        LOGGER.info("\n=== End Status ===");
    }
}
