package com.motorola.devicemanagement;

interface IMotDeviceManagerAuxiliaryService {
    boolean disableNfc();
}
