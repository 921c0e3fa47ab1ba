package br.com.solvefen.andrehtgti2.geracargascripts.util;

import com.maxmind.geoip.Location;
import com.maxmind.geoip.LookupService;
import com.maxmind.geoip.regionName;

import java.io.File;
import java.io.IOException;

/**
 * Objetivo dessa classe eh obter a geolocalizacao de um IP
 * Essa classe usa como ferramenta para obter a geolocalizacao a classe LookupService que le um arquivo binario GeoLiteCity.dat.
 * 
 * Essa classe extrai o recurso GeoLiteCity.dat de dentro do jar para o arquivo a.dat no diretorio de trabalho,
 * pois o LookupService solicita o arquivo.
 * GeoLiteCity.dat eh esse arquivo binario que contem toda a base de dados de todos os IPs e suas respectivas geolocalizacoes
 * Essa classe utiliza a classe LocationAHT.class para retornar o resultado da geoposicao do IP 
 */
public class GeoLocalizacaoViaIpAHT {
	/**
	 * No leading slash, so getResourceAsStream resolves this name relative to this class's
	 * package.
	 */
	String fileOrigemGeoLiteCityDat = "GeoLiteCity.dat"; 
	/**
	 * A relative path, so a.dat is placed in the current working directory.
	 */
	File fileDestino = new File("a.dat");
	
	/**
	 * Removes any a.dat left by an earlier run, so the first lookup extracts a fresh copy from the
	 * jar. A failed delete is ignored.
	 */
	public GeoLocalizacaoViaIpAHT(){
		try{
			apagaDat();
		}catch(Throwable e){
			
		}
	}
	
	
	public static void main(String args[]){
		GeoLocalizacaoViaIpAHT obj = new GeoLocalizacaoViaIpAHT();
		LocationAHT locationAHT = obj.getLocationCopiaDatSeNaoExistir("203.0.113.51");
		System.out.println(locationAHT);
	}

	
	public void copiaDat()throws IOException{
		CopiaArquivoAHT.copyFileFromStream(getClass().getResourceAsStream(fileOrigemGeoLiteCityDat), fileDestino, true);
	}
	
	public void apagaDat(){
		fileDestino.delete();
	}
	
	/**
	 * Se o arquivo GeoLiteCity.dat nao existir copia o GeoLiteCity.dat de dentro do jar buscando a localizacao do IP passado.
	 * Se o arquivo GeoLiteCity.dat ja existir nao faz a copia novamente buscando a localizacao 
	 * @param ipAddress
	 * @return
	 */
	public LocationAHT getLocationCopiaDatSeNaoExistir(final String ipAddress){
		// Null or blank input returns an empty LocationAHT without touching the file.
		if((ipAddress==null) || (ipAddress.trim().equals(""))){
			return new LocationAHT();
		}else{
			final String ipAddressNovo = ipAddress.trim();
			try{
				if(!fileDestino.exists()){
					copiaDat();
				}
				return getLocation(ipAddressNovo,fileDestino);
			}catch(Throwable t){
				// Any failure gets exactly one more extraction and lookup. If that also fails, the
				// caller gets an empty LocationAHT instead of an exception.
				try{
					copiaDat();
					return getLocation(ipAddressNovo,fileDestino);
				}catch(Throwable t2){
					return new LocationAHT();
				}
			}
		}
	}
    
	

	private LocationAHT getLocation(String ipAddress, File file) {
    	LocationAHT locationAHT = null;
    	try{
    		locationAHT = new LocationAHT();
    		// Opens the database file on every call, using the memory-cache mode.
    		LookupService lookup = new LookupService(file, LookupService.GEOIP_MEMORY_CACHE);
    		
	        Location locationServices = lookup.getLocation(ipAddress);
	        
	    	
	        // Verifying if location is null to avoid error
	        if (locationServices != null) {
	        	locationAHT.setCountryCode((locationServices.countryCode==null)?"":locationServices.countryCode);
	        	locationAHT.setCountryName((locationServices.countryName==null)?"":locationServices.countryName);      	
	        	locationAHT.setRegion((locationServices.region==null)?"":locationServices.region);
	        	// Passes the raw countryCode and region, which may be null, unlike the fields
	        	// above that substitute "".
	        	locationAHT.setRegionName(regionName.regionNameByCode(locationServices.countryCode, locationServices.region));
	        	locationAHT.setCity((locationServices.city==null)?"":locationServices.city);
	        	locationAHT.setPostalCode((locationServices.postalCode==null)?"":locationServices.postalCode);
	        	locationAHT.setLatitude(String.valueOf(locationServices.latitude));
	        	locationAHT.setLongitude(String.valueOf(locationServices.longitude));
	        }
    	}catch(IOException ioe){
    		
    	}
        // After an IOException this returns a LocationAHT with default fields, not null. Other
        // exceptions reach the caller's retry.
        return locationAHT;
    }
}
