/*
 * Checks what the app stores locally: favourite stops in BDHelper, recent route searches, the stop
 * assigned to a widget slot and the advert slides kept in memory. Each test writes through the
 * application or database object and reads the data back at once, comparing field by field or by
 * identity.
 */
package com.bratevio.castrourdiales;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bratevio.castrourdiales.clases.Parada;
import com.bratevio.castrourdiales.utils.TextSliderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class GuardadoTest {

    private final VelezAplicacion app = (VelezAplicacion) RuntimeEnvironment.getApplication();

    /**
     * The name holds both a double quote and an apostrophe, so storing and reading it back must
     * keep those characters intact.
     */
    private static Parada parada() {
        return new Parada(7, "Parada \"La Barrera\" d'Urdiales", -3.2236, 43.3797, 0,
                new ArrayList<>(Arrays.asList("1", "2")), new ArrayList<>(Arrays.asList("L1")));
    }

    private static void igual(Parada esperada, Parada p) {
        assertEquals(esperada.getId(), p.getId());
        assertEquals(esperada.getNombre(), p.getNombre());
        // Delta 0 requires the coordinates to come back exactly, with no rounding on the way.
        assertEquals(esperada.getLatitud(), p.getLatitud(), 0);
        assertEquals(esperada.getLongitud(), p.getLongitud(), 0);
        assertEquals(esperada.getCorrespondencias(), p.getCorrespondencias());
        assertEquals(esperada.getFiltros(), p.getFiltros());
    }

    @Test
    public void paradasFavoritas() {
        BDHelper bd = new BDHelper(app);
        Parada p = parada();
        assertFalse(bd.esFavorita(p));
        // Adding and removing both report success with true, and afterwards the favourites list is
        // empty again.
        assertTrue(bd.anadirFavorita(p));
        assertTrue(bd.esFavorita(p));
        assertEquals(1, bd.getFavoritas().size());
        igual(p, bd.getFavoritas().get(0));
        assertTrue(bd.quitarFavorita(p));
        assertFalse(bd.esFavorita(p));
        assertTrue(bd.getFavoritas().isEmpty());
    }

    @Test
    public void busquedasFrecuentesGuardanTresYMiUbicacionDelante() {
        // Four searches are given but only the first three are kept, in the order given.
        app.addFrecuentesComoLlegar("destinos", new String[]{"Ostende", "Brazomar", "Hospital", "Mioño"});
        assertArrayEquals(new String[]{"Ostende", "Brazomar", "Hospital"}, app.getFrecuentesComoLlegar("destinos", false));
        // With the flag set, "Mi ubicación" is put in front of the three kept entries, giving
        // four.
        assertArrayEquals(new String[]{"Mi ubicación", "Ostende", "Brazomar", "Hospital"}, app.getFrecuentesComoLlegar("destinos", true));
    }

    @Test
    public void paradaDelWidget() {
        app.setParadaWidget(parada(), 3);
        igual(parada(), app.getParadaWidget(3));
        // Only slot 3 was written, so any other slot reads as null.
        assertNull(app.getParadaWidget(4));
    }

    @Test
    public void publicidadEnCacheMediaHora() {
        ArrayList<TextSliderView> diapositivas = new ArrayList<>();
        assertNull(app.getPublicidadActual());
        // Even an empty list counts as cached, because the getter returns it rather than null.
        app.setPublicidadActual(diapositivas);
        // assertSame shows that the getter returns the stored list object itself.
        assertSame(diapositivas, app.getPublicidadActual());
        long minuto = 60 * 1000;
        // Data updated 29 minutes ago is still inside the half hour, so the same list comes back.
        app.setUltimaActualizacionPublicidad(new Date(System.currentTimeMillis() - 29 * minuto));
        assertSame(diapositivas, app.getPublicidadActual());
        // At 31, 61 and 90 minutes the data is past the half hour, and the getter returns null
        // instead of the stale list.
        for (int minutos : new int[]{31, 61, 90}) {
            app.setUltimaActualizacionPublicidad(new Date(System.currentTimeMillis() - minutos * minuto));
            assertNull("after " + minutos + " minutes", app.getPublicidadActual());
        }
    }
}
