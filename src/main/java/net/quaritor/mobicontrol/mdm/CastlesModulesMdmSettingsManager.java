/*
 * Reports the version of every module listed in ModuleIdMap as one JSON object, reading each
 * version from an injected CtSystem. The getter walks the name-to-id table, asks getModuleVersion
 * for each id and stores the answer under the module name. Setting is rejected by
 * GetOnlyMdmSettingsManager.
 */
package net.quaritor.mobicontrol.mdm;

import CTOS.CtSystem;
import CTOS.CtSystemException;

import com.google.inject.Inject;

import java.util.Map;

import kotlin.Result;
import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CastlesModulesMdmSettingsManager extends GetOnlyMdmSettingsManager {

    private final static Logger LOGGER = LoggerFactory.getLogger(CastlesModulesMdmSettingsManager.class);

    private final CtSystem system;

    @Inject
    public CastlesModulesMdmSettingsManager(final CtSystem system) {
        this.system = system;
    }

    /**
     * Returns the module's version string. When the call throws CtSystemException it logs the
     * mapped error text and returns null; other exceptions propagate to the caller.
     */
    private String getModuleVersion(final int moduleId) {
        try {
            return system.getModuleVersion(moduleId);
        } catch (final CtSystemException e) {
            LOGGER.error("Failed to get module version for {} - {}", moduleId, CastlesExceptionUtils.INSTANCE.mapCtSystemExceptionToSotiLogText(e));
        }

        return null;
    }

    /**
     * Returns the JsonObject itself, which is the success value of the boxed Result. A module
     * whose lookup failed appears as a JSON null, because JsonPrimitive of a null string yields
     * JsonNull. One bad module therefore does not fail the whole report.
     */
    @Override
    public Object getSetting_d1pmJ48() {
        final Map<String, JsonPrimitive> map = MapsKt.createMapBuilder();

        // mapOf keeps insertion order, so the keys come out in the order ModuleIdMap lists them.
        for (final Map.Entry<String, Integer> moduleId : Companion.getModuleIdMap().entrySet()) {
            map.put(moduleId.getKey(), JsonElementKt.JsonPrimitive(getModuleVersion(moduleId.getValue())));
        }

        return new JsonObject(MapsKt.build(map));
    }

    public static final class Companion {
        private Companion() {
        }

        public Map<String, Integer> getModuleIdMap() {
            return ModuleIdMap;
        }
    }

    /**
     * Maps each module name to the numeric id passed to getModuleVersion; for example, "kms"
     * queries id 6. The names become the keys of the reported JSON object.
     */
    private static final Map<String, Integer> ModuleIdMap = MapsKt.mapOf(
            TuplesKt.to("bootsuld", 0),
            TuplesKt.to("crypto_hal", 1),
            TuplesKt.to("linux_kernel", 2),
            TuplesKt.to("security_ko", 3),
            TuplesKt.to("sysupd_ko", 4),
            TuplesKt.to("kms", 6),
            TuplesKt.to("cadrv_ko", 7),
            TuplesKt.to("causb_ko", 8),
            TuplesKt.to("libcauart_so", 9),
            TuplesKt.to("libcausbh_so", 10),
            TuplesKt.to("libcamodem_so", 11),
            TuplesKt.to("libcaethernet_so", 12),
            TuplesKt.to("libcafont_so", 13),
            TuplesKt.to("libcalcd_so", 14),
            TuplesKt.to("libcaprt_so", 15),
            TuplesKt.to("libcartc_so", 16),
            TuplesKt.to("libcauldpm_so", 17),
            TuplesKt.to("libcapmodem_so", 18),
            TuplesKt.to("libcagsm_so", 19),
            TuplesKt.to("libcaemvl2_so", 20),
            TuplesKt.to("libcakms_so", 21),
            TuplesKt.to("libcafs_so", 22),
            TuplesKt.to("libcabarcode_so", 23),
            TuplesKt.to("cradle_mp", 24),
            TuplesKt.to("libtls_so", 25),
            TuplesKt.to("libclvw_so", 26),
            TuplesKt.to("libctosapi_so", 27),
            TuplesKt.to("sam_ko", 28),
            TuplesKt.to("clvwm_mp", 29),
            TuplesKt.to("rootfs", 30),
            TuplesKt.to("bios", 31),
            TuplesKt.to("cif_ko", 32),
            TuplesKt.to("cldrv_ko", 33),
            TuplesKt.to("tms", 34),
            TuplesKt.to("uldpm", 35),
            TuplesKt.to("sc_ko", 36),
            TuplesKt.to("emv", 37),
            TuplesKt.to("emvcl", 38)
    );

    /**
     * CastlesMdmSettingsModule binds this manager under this key.
     */
    public static final String KEY = "castles.modules";

    public static final Companion Companion = new Companion();
}
