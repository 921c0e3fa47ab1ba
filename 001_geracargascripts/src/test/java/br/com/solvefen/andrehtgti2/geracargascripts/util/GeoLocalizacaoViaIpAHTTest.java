/*
 * Checks GeoLocalizacaoViaIpAHT against the city database it ships with. Known addresses map to
 * full locations. An address absent from the data, a blank string and null all give the same text
 * as an empty LocationAHT.
 */
package br.com.solvefen.andrehtgti2.geracargascripts.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class GeoLocalizacaoViaIpAHTTest {

	@Test
	public void localizaPeloGeoLiteCityDoJar() {
		GeoLocalizacaoViaIpAHT geo = new GeoLocalizacaoViaIpAHT();
		assertEquals("LocationAHT [countryCode=BR, countryName=Brazil, region=27, regionName=Sao Paulo, city=Sao Paulo,"
				+ " postalCode=01310-100, latitude=-23.550507, longitude=-46.6333]", geo.getLocationCopiaDatSeNaoExistir(" 203.0.113.51 ").toString());
		assertTrue(geo.getLocationCopiaDatSeNaoExistir("198.51.100.7").toString().contains("regionName=California, city=San Francisco"));
	}

	@Test
	public void foraDoArquivoOuEmBrancoDaLocalizacaoVazia() {
		// The expected value is the text of a default LocationAHT, so the checks compare through
		// toString and do not rely on any equals method.
		String vazia = new LocationAHT().toString();
		GeoLocalizacaoViaIpAHT geo = new GeoLocalizacaoViaIpAHT();
		assertEquals(vazia, geo.getLocationCopiaDatSeNaoExistir("127.0.0.1").toString());
		assertEquals(vazia, geo.getLocationCopiaDatSeNaoExistir("  ").toString());
		assertEquals(vazia, geo.getLocationCopiaDatSeNaoExistir(null).toString());
	}
}
